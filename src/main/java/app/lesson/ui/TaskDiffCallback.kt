/*
 * Tells DiffUtil how task lists changed: tasks match by uid, and a matched task counts as
 * unchanged when status, score and premium are equal, so changes to other fields trigger no
 * rebind.
 */
package app.lesson.ui

import com.galmefen.piano.keyboard.course.model.Task
import androidx.recyclerview.widget.DiffUtil

class TaskDiffCallback(
    val oldTasks: List<Task>,
    val newTasks: List<Task>
) : DiffUtil.Callback() {

    override fun getOldListSize() = oldTasks.size

    override fun getNewListSize() = newTasks.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldTasks[oldItemPosition].uid == newTasks[newItemPosition].uid
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldTasks[oldItemPosition]
        val new = newTasks[newItemPosition]
        return old.status == new.status &&
                old.score == new.score &&
                old.premium == new.premium
    }
}
