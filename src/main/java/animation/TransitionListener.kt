/*
 * Adapts a nullable no-argument callback to transition events, with type choosing how null is
 * handled and whether cancel also fires.
 */
package animation

import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter

/** Invokes [listener] on transition end (and, for [type] 1, on cancel). */
class TransitionListener(
    @JvmField val listener: (() -> Unit)?,
    @JvmField val type: Int
) : TransitionListenerAdapter() {

    /**
     * Type 0 accepts a null listener. Any other type needs it non-null, or the end event throws
     * NullPointerException.
     */
    final override fun onTransitionEnd(transition: Transition) {
        when (type) {
            0 -> listener?.invoke()
            else -> listener!!.invoke()
        }
    }

    /**
     * Types other than 1 ignore cancellation.
     */
    override fun onTransitionCancel(transition: Transition) {
        when (type) {
            1 -> listener!!.invoke()
            else -> return
        }
    }
}
