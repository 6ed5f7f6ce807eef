package app.carousel

import android.content.Context
import android.graphics.PointF
import android.util.DisplayMetrics
import android.view.View
import layout.SmoothScrollerLayoutManager
import t0.B_2
import t0.E_2
import t0.b0_2
import t0.d0_2

/**
 * Smooth scroller shared by several hosts, selected by [type]:
 * 0 asks a [SmoothScrollerLayoutManager] for the scroll vector,
 * 1 snaps through a snap helper with a scroll time capped at 100 ms,
 * 2 serves a carousel layout manager and reports no distance and no scroll vector;
 * any other type keeps the base behaviour.
 *
 * @param target  the host the scroller works for, matching [type].
 * @param context context for the scroller.
 * @param type    which host behaviour to use.
 */
class CarouselSmoothScroller(
    val target: Any,
    context: Context,
    val type: Int,
) : B_2(context) {

    override fun b(view: View, snapPreference: Int): Int {
        return when (type) {
            2 -> 0
            else -> super.b(view, snapPreference)
        }
    }

    override fun c(view: View, snapPreference: Int): Int {
        return when (type) {
            2 -> 0
            else -> super.c(view, snapPreference)
        }
    }

    override fun d(displayMetrics: DisplayMetrics): Float {
        return when (type) {
            // For example, a densityDpi of 400 gives 100 / 400 = 0.25.
            0 -> 100.0f / displayMetrics.densityDpi
            1 -> 100.0f / displayMetrics.densityDpi
            else -> super.d(displayMetrics)
        }
    }

    override fun e(dx: Int): Int {
        return when (type) {
            1 -> Math.min(100, super.e(dx))
            else -> super.e(dx)
        }
    }

    override fun f(targetPosition: Int): PointF? {
        return when (type) {
            // The target must be a SmoothScrollerLayoutManager for type 0, or the cast throws
            // ClassCastException.
            0 -> (target as SmoothScrollerLayoutManager).a(targetPosition)
            2 -> null
            else -> super.f(targetPosition)
        }
    }

    override fun i(targetView: View, state: d0_2, action: b0_2) {
        when (type) {
            1 -> {
                // Scroll straight to the snap position of the found view.
                val snapHelper = target as E_2
                val distances = snapHelper.b(snapHelper.a.layoutManager, targetView)
                val dx = distances[0]
                val dy = distances[1]
                // For example, if e returns 100, then 100 / 0.3356 ≈ 297.97, which rounds up to
                // 298.
                val time = Math.ceil(e(Math.max(Math.abs(dx), Math.abs(dy))) / 0.3356).toInt()
                // When time is 0 the action is left untouched.
                if (time > 0) {
                    val interpolator = j
                    action.a = dx
                    action.b = dy
                    action.c = time
                    action.e = interpolator
                    action.f = true
                }
            }
            else -> super.i(targetView, state, action)
        }
    }
}
