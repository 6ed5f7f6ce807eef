package com.galmefen.piano.keyboard.troubleshooting.practicemode

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.galmefen.piano.keyboard.tasks.player.pausemenu.PracticeModeBanner

/**
 * Takes the practice-mode banner away once it has slid out.
 */
class SlideOutEndListener(private val banner: PracticeModeBanner) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        banner.container.removeView(banner.d)
    }
}
