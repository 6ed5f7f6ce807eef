package animation

import android.view.animation.Animation
import android.view.animation.Transformation
import androidx.privacysandbox.ads.adservices.java.internal.a_2

class ProgressAnimation(
    @JvmField val progressView: ProgressView,
    @JvmField val startProgress: Float,
    @JvmField val endProgress: Float
) : Animation() {

    /**
     * super runs first so Animation's own handling is kept; the view's progress is then recomputed
     * from start, end and interpolatedTime on every frame.
     */
    public override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
        super.applyTransformation(interpolatedTime, t)
        progressView.animateProgress = a_2.d(
            endProgress,
            startProgress,
            interpolatedTime,
            startProgress
        )
    }
}
