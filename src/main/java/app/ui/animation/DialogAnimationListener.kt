/*
 * Ties a Lottie animation to the popover dialog's next steps. Runnables go to the animation view's
 * message queue: one is posted with a delay when the animation starts, and one when it ends.
 * Cancel and repeat events do nothing.
 */
package app.ui.animation

import tasks.DataSource
import android.animation.Animator
import android.graphics.Point
import app.popover.PopoverDialog
import app.popover.PopoverEntranceAction
import com.airbnb.lottie.LottieAnimationView
import com.facebook.login.d_2

class DialogAnimationListener(
    @JvmField val animationView: LottieAnimationView,
    @JvmField val dialogHandler: SoundDialogConfig,
    @JvmField val dialogState: PopoverDialog,
    @JvmField val anchorPoint: Point,
    @JvmField val endAction: PopoverEntranceAction?
) : Animator.AnimatorListener {

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        // Passes the dialog handler, dialog, anchor point and a possibly null end action along
        // with kind 7.
        val advanceTask = DataSource(dialogHandler, dialogState, anchorPoint, endAction, 7)
        animationView.post(advanceTask)
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
        val clearTask = d_2(dialogHandler, 8)
        // Runs 1200 ms after the animation starts, even if the animation has already ended.
        animationView.postDelayed(clearTask, 1200L)
    }
}
