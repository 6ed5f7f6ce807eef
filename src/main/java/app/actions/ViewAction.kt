package app.actions

import android.view.View
import lessons.flow.LessonItemState
import lessons.flow.LessonViewHolder

/**
 * Kind 5: run before a lesson row is drawn when its lesson is completed and the next one is locked:
 * the line to the next lesson gets the row's icon and its mask shows over it.
 */
class ViewAction(
    private val kind: Int,
    private val holder: LessonViewHolder,
    private val model: LessonItemState,
) : () -> Unit {

    override fun invoke() {
        holder.connectingLine.setImageResource(model.iconResId())
        holder.connectingLineMask.visibility = View.VISIBLE
    }
}
