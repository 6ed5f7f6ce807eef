package app.animation

import android.animation.ValueAnimator
import com.google.android.exoplayer2.ExoPlayer

/**
 * Update listener of a float [animator]: kind 0 sets [target], an ExoPlayer, to the animator's
 * current value as its volume (the onboarding intro video fading under the first question).
 */
class AnimatorUpdateHandler(val kind: Int, val target: Any, val animator: ValueAnimator) :
    ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        (target as ExoPlayer).volume = animator.animatedValue as Float
    }
}
