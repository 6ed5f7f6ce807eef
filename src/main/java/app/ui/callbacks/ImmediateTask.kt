package app.ui.callbacks

import bolts.Task
import com.galmefen.piano.keyboard.tasks.player.TaskProvider

/**
 * Provides an already completed task whose result is this provider.
 */
class ImmediateTask : TaskProvider {

    override fun load(): Task<*> {
        // The task's result is this instance itself, not a separate value.
        return Task.forResult(this)
    }
}
