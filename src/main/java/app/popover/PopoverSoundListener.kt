/*
 * Plays the popover sound when an animation starts. onAnimationStart posts a DispatchRunnable with
 * code 12, the dialog and the sound to a Handler on the current thread's looper. The other
 * callbacks do nothing.
 */
package app.popover

import android.animation.Animator
import android.os.Handler
import app.dispatch.DispatchRunnable
import app.audio.SoundEffectPlayer.Sound

class PopoverSoundListener(
    val dialog: PopoverDialog,
    val sound: Sound,
) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
        Handler().post(DispatchRunnable(12, dialog, sound))
    }

    override fun onAnimationEnd(animation: Animator) {}
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
