/*
 * Captures the display data for one task summary row, and works out from the last finished task's
 * uid and its completion result whether this row is checked or highlighted as unchecked.
 */
package app.dispatch2

import app.audio.SoundEffectPlayer
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.course.model.Task
import javax.inject.Provider

class TaskSummaryItemState(task: Task, finishedTaskId : String, the_last_completion_status : Boolean) {
    var animated = false
    /**
     * Fetched from the app's dependency graph each time an item state is built.
     */
    val preferences: SoundEffectPlayer =
        (PAApp.component.graph.providers().soundEffectPlayerProvider as Provider<*>)
            .get() as SoundEffectPlayer
    val title: String? = task.title
    val subtitle: String? = task.subtitle
    val completed: Boolean = task.isCompleted
    val checked: Boolean
    val unchecked: Boolean

    init {
        // Rows for other tasks get both flags false. The finished task gets exactly one flag: for
        // example, a false completion status gives unchecked true.
        val isFinishedTask = task.uid == finishedTaskId
        checked = isFinishedTask && the_last_completion_status
        unchecked = isFinishedTask && !the_last_completion_status
    }
}
