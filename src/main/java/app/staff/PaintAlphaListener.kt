/*
 * On each frame, copies the animator's integer value into the host paint's alpha and redraws the
 * host.
 */
package app.staff

import android.animation.ValueAnimator

class PaintAlphaListener(
    private val host: StaffGroupView,
    private val animator: ValueAnimator,
    private val kind: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(it: ValueAnimator) {
        host.paint.alpha = animator.animatedValue as Int
        host.invalidate()
    }
}
