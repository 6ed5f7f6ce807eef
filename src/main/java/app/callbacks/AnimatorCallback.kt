package app.callbacks

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import androidx.appcompat.widget.ActionBarOverlayLayout
import app.ui.click.AlphaDrawableHolder
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.sidesheet.SideSheetBehavior
import drawable.TintTarget
import tint.TintEntry
import transition.TransitionController

class AnimatorCallback(
    val target: Any?,
    val kind: Int,
) : AnimatorListenerAdapter() {

    /**
     * Only kinds 2 and 9 act at start; every other kind defers to the adapter.
     */
    override fun onAnimationStart(animation: Animator) {
        when (kind) {
            2 -> (target as View).visibility = View.VISIBLE
            9 -> {
                val tintable = target as TintTarget
                // Iterates over a copy, so changes to tintEntries during the loop do not affect
                // it.
                val colors = ArrayList(tintable.tintEntries)
                var i = 0
                val size = colors.size
                while (i < size) {
                    val item = colors[i++] as TintEntry
                    val tint = item.state.tintList
                    if (tint != null) {
                        val state = item.state
                        // Applies the color for the entry's state, falling back to the list's
                        // default color.
                        tintable.setTint(tint.getColorForState(state.stateIndex, tint.defaultColor))
                    }
                }
            }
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
            // Returns the view to its resting offset with nothing showing.
            0 -> (target as SlideState).run {
                view.translationY = 0F
                visibleFraction = 0F
            }
            // The target may be null here, in which case nothing runs.
            1 -> (target as Function0<*>?)?.invoke()
            3 -> (target as SideSheetBehavior<*>).run {
                w(SideSheetBehavior.STATE_HIDDEN)
                // Requests layout only when E is set and its get() returns a view.
                if (E != null && E!!.get() != null) {
                    (E!!.get() as View).requestLayout()
                }
            }
            4 -> (target as AlphaDrawableHolder).reset().also {
                target.fadeAnimator.start()
            }
            5 -> (target as ActionBarOverlayLayout).run {
                L = null
                y = false
            }
            6 -> (target as HideBottomViewOnScrollBehavior<*>).w = null
            7 -> (target as BottomSheetBehavior<*>).run {
                I(BottomSheetBehavior.STATE_HIDDEN)
                if (j0 != null && j0!!.get() != null) {
                    (j0!!.get() as View).requestLayout()
                }
            }
            8 -> {
                (target as TransitionController).end()
                // Detaching means this controller is ended once and receives no later callbacks
                // from this animator.
                animation.removeListener(this)
            }
            9 -> {
                val tintable = target as TintTarget
                val colors = ArrayList(tintable.tintEntries)
                var i = 0
                val size = colors.size
                while (i < size) {
                    val item = colors[i++] as TintEntry
                    val tint = item.state.tintList
                    if (tint != null) {
                        // At start kind 9 sets one resolved color; here each entry restores its
                        // full state list.
                        tintable.setTintList(tint)
                    }
                }
            }
            else -> super.onAnimationEnd(animation)
        }
    }

    /**
     * Kind 5 clears the same fields on cancel as on end.
     */
    override fun onAnimationCancel(animation: Animator) {
        when (kind) {
            5 -> (target as ActionBarOverlayLayout).run {
                L = null
                y = false
            }
            else -> super.onAnimationCancel(animation)
        }
    }
}
