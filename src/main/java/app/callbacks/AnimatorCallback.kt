package app.callbacks

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class AnimatorCallback(
    val target: Any?,
    val kind: Int,
) : AnimatorListenerAdapter() {

    /**
     * Only kind 2 acts at start; every other kind defers to the adapter.
     */
    override fun onAnimationStart(animation: Animator) {
        when (kind) {
            2 -> (target as View).visibility = View.VISIBLE
            else -> super.onAnimationStart(animation)
        }
    }

    override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
        when (kind) {
            // Kind 2 does not forward to onAnimationEnd(Animator).
            2 -> Unit
            else -> super.onAnimationEnd(animation, isReverse)
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        when (kind) {
            // The target may be null here, in which case nothing runs.
            1 -> (target as Function0<*>?)?.invoke()
            else -> super.onAnimationEnd(animation)
        }
    }
}
