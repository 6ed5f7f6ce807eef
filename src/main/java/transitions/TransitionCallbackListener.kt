/*
 * Adapts a plain lambda into a transition listener whose end callback runs the action, while
 * start, cancel, pause and resume do nothing.
 */
package transitions

import androidx.transition.Transition

/** Runs action when its transition ends (kind 0, the only one). */
class TransitionCallbackListener(val action: () -> Unit, val kind: Int) : Transition.TransitionListener {
    override fun onTransitionStart(transition: Transition) {}

    /**
     * The kind value is never read, so every instance acts the same way.
     */
    override fun onTransitionEnd(transition: Transition) {
        action()
    }

    override fun onTransitionCancel(transition: Transition) {}

    override fun onTransitionPause(transition: Transition) {}

    override fun onTransitionResume(transition: Transition) {}
}
