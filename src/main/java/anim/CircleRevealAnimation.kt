package anim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewAnimationUtils
import kotlin.math.hypot
import kotlin.math.max

/**
 * A circular reveal of [mask] centred on ([cx], [cy]): it grows from nothing until the mask covers
 * the view, or, when [isHide], shrinks the covering mask to nothing and hides it. [endAction]
 * runs when the animation ends.
 */
class CircleRevealAnimation(
    val mask: View,
    val isHide: Boolean,
    val cx: Int,
    val cy: Int,
    val duration: Long,
    val endAction: (() -> Any?)?,
) : () -> Unit {

    override fun invoke() {
        // The radius that reaches the mask's farthest corner from the centre.
        val radius = hypot(max(cx, mask.width - cx).toDouble(), max(cy, mask.height - cy).toDouble()).toFloat()
        val anim = ViewAnimationUtils.createCircularReveal(
            mask, cx, cy,
            if (isHide) radius else 0f,
            if (isHide) 0f else radius,
        )
        anim.duration = duration
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (isHide) mask.visibility = View.INVISIBLE
                endAction?.invoke()
            }
        })
        mask.visibility = View.VISIBLE
        anim.start()
    }
}
