package app.ui.callbacks

import C0.m_2
import com.galmefen.piano.keyboard.tasks.player.TaskProvider

/**
 * Provides an already completed task whose result is this provider.
 */
class ImmediateTask : TaskProvider {

    override fun getTask(): m_2<*> {
        // The task's result is this instance itself, not a separate value.
        return m_2.h(this)
    }
}
