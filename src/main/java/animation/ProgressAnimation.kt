/*
 * Drives a progress view by mapping the animation's interpolated time linearly onto the range from
 * startProgress to endProgress.
 */
package animation

import android.view.animation.Animation
import android.view.animation.Transformation

class ProgressAnimation(
    @JvmField val progressView: AnimatableProgress,
    @JvmField val startProgress: Float,
    @JvmField val endProgress: Float
) : Animation() {

    public override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
        super.applyTransformation(interpolatedTime, t)
        // Example: start 20, end 80 and time 0.5 give (80 - 20) * 0.5 + 20 = 50. The end value can
        // be below the start value, which makes the progress count down.
        progressView.setAnimateProgress(
            (endProgress -
            startProgress) *
            interpolatedTime +
            startProgress
        )
    }
}
