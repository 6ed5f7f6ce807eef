/*
 * Binds the visible tasks of a LessonItem summary into rows that show an icon, a title, an
 * optional subtitle and a checkmark. Each bind builds a fresh TaskSummaryItemState, which decides
 * whether the row gets the delayed checkmark or the highlight, and the holder keeps that state for
 * later callbacks. summary must be assigned before the list asks for its size, and recyclerView is
 * set only once the adapter is attached. Row clicks go to a TaskSummaryClickListener that is
 * created once per holder when the holder is made.
 */
package app.dispatch2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.DisplayUtils
import app.dispatch.TaskDispatcher
import app.ui.binding.TaskSummaryItemBinding
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.course.model.BaseCourseEntity
import com.galmefen.piano.keyboard.course.model.Task
import com.galmefen.piano.keyboard.tasks.summary.TaskSummaryClickListener
import logging.AppLogger

class TaskSummaryAdapter : RecyclerView.Adapter<TaskSummaryViewHolder>() {
    var onItemClick: Function1<*, Unit>? = null
    lateinit var recyclerView: RecyclerView
    lateinit var summary: LessonItem

    override fun getItemCount(): Int {
        return summary.visibleTasks.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(viewHolder: TaskSummaryViewHolder, index: Int) {
        val taskModel = summary.visibleTasks[index] as Task
        // isFinishedCorrectly describes the summary's last finished task, and it affects only the
        // row whose uid matches that task.
        val showCompletedTaskAnimation = summary.isFinishedCorrectly

        // Create ViewModel
        val viewModel = TaskSummaryItemState(
            taskModel,
            summary.finishedTask.uid,
            showCompletedTaskAnimation
        )
        // A TaskDispatcher with code 5, bound to this adapter, is handed to the checkmark callback
        // posted below.
        val callbackRunnable = TaskDispatcher(this, 5)
        viewHolder.viewModel = viewModel

        // Load image
        val premium = taskModel.isLockedPremium
        // The icon depends on the task type and then its status, and a premium lock overrides the
        // status. Fast-forward tasks are not expected here, so they log a warning and fall back to
        // a fixed icon.
        val iconRes = when (taskModel.type) {
            Task.Type.KEYBOARD -> {
                if (premium) 2131231215 else {
                    when (taskModel.status) {
                        BaseCourseEntity.Status.LOCKED -> 2131231214
                        BaseCourseEntity.Status.UNLOCKED -> 2131231212
                        BaseCourseEntity.Status.COMPLETED -> 2131231213
                    }
                }
            }
            Task.Type.MUSIC -> {
                if (premium) 2131231219 else {
                    when (taskModel.status) {
                        BaseCourseEntity.Status.LOCKED -> 2131231218
                        BaseCourseEntity.Status.UNLOCKED -> 2131231216
                        BaseCourseEntity.Status.COMPLETED -> 2131231217
                    }
                }
            }
            Task.Type.VIDEO -> {
                if (premium) 2131231223 else {
                    when (taskModel.status) {
                        BaseCourseEntity.Status.LOCKED -> 2131231222
                        BaseCourseEntity.Status.UNLOCKED -> 2131231220
                        BaseCourseEntity.Status.COMPLETED -> 2131231221
                    }
                }
            }
            Task.Type.FAST_FORWARD -> {
                AppLogger.log.warning("Should not preset ff tasks at summary.")
                2131231206
            }
        }
        viewHolder.image.setImageResource(iconRes)

        // Set texts
        viewHolder.title.text = viewModel.title
        viewHolder.subtitle.run {
            val subtitle = viewModel.subtitle
            // GONE, rather than INVISIBLE, lets the row collapse when there is no subtitle. Both
            // branches set visibility because rows are recycled.
            if (subtitle.isNullOrEmpty()) visibility = View.GONE else { text = subtitle; visibility = View.VISIBLE }
        }

        // Set checkbox
        if (viewModel.checked) {
            // The checkmark is made visible at zero alpha so it already holds its place. The
            // CallbackRunnable posted 800 ms later on the item view then takes over.
            viewHolder.checkmark.apply {
                alpha = 0f
                visibility = View.VISIBLE
            }
            viewHolder.itemView.postDelayed(
                CallbackRunnable(viewHolder, viewModel, callbackRunnable, 1),
                800L // Show animation
            )
        } else {
            // INVISIBLE keeps the checkmark's layout space even when the task is not completed.
            viewHolder.checkmark.visibility = if (viewModel.completed) View.VISIBLE else View.INVISIBLE
        }

        // Update highlight state
        viewHolder.setHighlighted(viewModel.unchecked)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): TaskSummaryViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(2131558538, viewGroup, false)
        // id always holds the last id looked up, so the exception below names the first child that
        // was missing.
        var id = R.id.li_task_summary_checkmark
        val checkmarkView = DisplayUtils.findChildView(view, id) as ImageView?
        if (checkmarkView != null) {
            id = R.id.li_task_summary_image
            val imageView = DisplayUtils.findChildView(view, id) as ImageView?
            if (imageView != null) {
                // The inflated root must be a FrameLayout, or this cast throws.
                val frameLayout = view as FrameLayout
                id = R.id.li_task_summary_subtitle
                val subtitleView = DisplayUtils.findChildView(view, id) as TextView?
                if (subtitleView != null) {
                    id = R.id.li_task_summary_title
                    val titleView = DisplayUtils.findChildView(view, id) as TextView?
                    if (titleView != null) {
                        val binding = TaskSummaryItemBinding(
                            frameLayout, checkmarkView, imageView,
                            subtitleView, titleView
                        )
                        val summaryViewHolder = TaskSummaryViewHolder(binding)
                        val itemClickListener = TaskSummaryClickListener(this,summaryViewHolder)
                        summaryViewHolder.itemView.setOnClickListener(itemClickListener)
                        return summaryViewHolder
                    }
                }
            }
        }

        throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(id)))
    }
}
