/*
 * The parts taken out of AnimatorCallback.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 6-13 of the first commit's AnimatorCallback.kt
import androidx.appcompat.widget.ActionBarOverlayLayout
import app.ui.click.AlphaDrawableHolder
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.sidesheet.SideSheetBehavior
import drawable.TintTarget
import tint.TintEntry
import transition.TransitionController

// lines 26-43 of the first commit's AnimatorCallback.kt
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

// lines 58-62 of the first commit's AnimatorCallback.kt
            // Returns the view to its resting offset with nothing showing.
            0 -> (target as SlideState).run {
                view.translationY = 0F
                visibleFraction = 0F
            }

// lines 65-106 of the first commit's AnimatorCallback.kt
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

// lines 110-122 of the first commit's AnimatorCallback.kt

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
