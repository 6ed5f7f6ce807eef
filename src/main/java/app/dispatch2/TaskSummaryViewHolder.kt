/*
 * Holds the views of one task summary row together with its current TaskSummaryItemState, and
 * turns the row's highlight background on or off.
 */
package app.dispatch2

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dispatch.RunnableDispatcher
import app.dispatch.TaskDispatcher
import app.ui.binding.TaskSummaryItemBinding

class TaskSummaryViewHolder(binding: TaskSummaryItemBinding) : RecyclerView.ViewHolder(binding.root) {
    val checkmark: ImageView
    val container: FrameLayout
    val image: ImageView
    val subtitle: TextView
    val title: TextView
    lateinit var viewModel: TaskSummaryItemState

    fun setHighlighted(highlighted: Boolean) {
        if (!highlighted) {
            this.container.background = null
        } else if (!this.viewModel.animated) {
            val resources = this.itemView.context
            this.container.background = resources.getDrawable(2131230891)
            val container = this.container
            app.util.ViewUtils.runBeforeNextDraw(container, TaskDispatcher(this, 3))
            this.container.postDelayed(
                RunnableDispatcher(this, 5),
                200
            )
        }
    }

    init {
        val image = binding.liTaskSummaryImage
        this.image = image
        val title = binding.liTaskSummaryTitle
        this.title = title
        val subtitle = binding.liTaskSummarySubtitle
        this.subtitle = subtitle
        val checkmark = binding.liTaskSummaryCheckmark
        this.checkmark = checkmark
        // The binding root serves as the container whose background setHighlighted changes.
        val container = binding.root
        this.container = container
    }
}
