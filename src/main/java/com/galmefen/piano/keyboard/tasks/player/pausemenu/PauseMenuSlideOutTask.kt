/*
 * Resets a view's scale, alpha and rotation, then adds a PracticeModeBanner to the fragment's
 * container and slides it down into place and back up. The banner is measured before layout so
 * that its height gives the off-screen offset. The slide-in runs first. The slide-out starts 2000
 * ms after it ends, and its SlideOutEndListener gets the banner object.
 */
package com.galmefen.piano.keyboard.tasks.player.pausemenu

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

import com.galmefen.piano.keyboard.troubleshooting.practicemode.SlideOutEndListener

class PauseMenuSlideOutTask(private val view: View, private val fragment: PauseMenuFragment, private val extra: Boolean) : Runnable {
    override fun run() {
        // Puts the view back to normal size, full opacity and no rotation before the banner
        // appears.
        view.apply {
            scaleX = 1.0f
            scaleY = 1.0f
            alpha = 1f
            rotationY = 0.0f
        }
        val frameLayoutContainer = fragment.binding.container
        val jump = PracticeModeBanner(frameLayoutContainer, extra)
        val bannerView = jump.d as View
        frameLayoutContainer.addView(bannerView)
        // UNSPECIFIED lets the banner report its natural height while it is not yet laid out.
        bannerView.measure(
                View.MeasureSpec.makeMeasureSpec(frameLayoutContainer.width, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(frameLayoutContainer.height, View.MeasureSpec.UNSPECIFIED)
        )
        val height = bannerView.measuredHeight.toFloat()
        // For a measured height of 120 the banner moves from -120, just above the container, to 0.
        val off = -1f * height
        val on = 0f * height
        val animatorIn: ObjectAnimator = ObjectAnimator.ofFloat(bannerView, "translationY", *floatArrayOf(off, on))
        val animatorOut: ObjectAnimator = ObjectAnimator.ofFloat(bannerView, "translationY", *floatArrayOf(on, off))
        animatorOut.addListener(SlideOutEndListener(jump))
        animatorOut.startDelay = 2000
        animatorOut.duration = 300
        animatorIn.duration = 300
        val animatorSet = jump.c as AnimatorSet
        // The slide-out follows the slide-in, so the banner rests for about 2000 ms, and the whole
        // run takes about 300 + 2000 + 300 = 2600 ms.
        animatorSet.play(animatorOut).after(animatorIn)
        animatorSet.start()
    }
}
