/*
 * Extension functions that animate a possibly null View: fade, slide, rotate and uniform scale run
 * on the view's property animator, while the circular reveal uses a separate animator from
 * ViewAnimationUtils. Each hands its optional end callback to an AnimatorEndListener, and the
 * nullable-receiver versions do nothing when the view is null.
 */
package com.galmefen.piano.keyboard.utils.ui.animation

import android.graphics.Rect
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import kotlin.math.hypot
import kotlin.math.max
import listeners.AnimatorEndListener

fun View?.fadeTo(from: Float, to: Float, duration: Long, onEnd: (() -> Unit)? = null) =
    this?.run {
        // Setting alpha first makes the fade start from a known value rather than whatever the
        // view currently shows.
        alpha = from
        animate()
            .alpha(to)
            .setDuration(duration)
            .setListener(AnimatorEndListener(onEnd))
    }

fun View.registerCircularRevealAnimation(duration: Long, centerX: Int, centerY: Int, reversed: Boolean, doAfterAnim: (() -> Unit)? = null) {
    visibility = View.VISIBLE
    if (!reversed) {
        alpha = 1f
    }

    val boundary = Rect()
    getDrawingRect(boundary)
    // The reveal radius is the larger side of the drawing rect, so a 200 by 100 view gives a
    // radius of 200.
    val startRadius = max(boundary.width(), boundary.height()).toFloat()
    val endRadius = hypot(x.toDouble(), y.toDouble()).toFloat()
    val anim = if (!reversed) { // reveal
        ViewAnimationUtils.createCircularReveal(this, centerX, centerY, 0f, startRadius).setDuration(duration)
    } else { // unreveal
        ViewAnimationUtils.createCircularReveal(this, centerX, centerY, startRadius, 0f).setDuration(duration)
    }

    // Interpolator
    anim.interpolator = LinearInterpolator()
    val equationHelper = AnimatorEndListener {
        doAfterAnim?.invoke()

        // After a reveal the view fades from 1 to 0 over 300 ms, while after an unreveal it is
        // hidden at once with alpha 0.
        if (!reversed) {
            this.fadeTo(1f, 0f, 300)
        } else {
            alpha = 0f
        }
    }
    anim.addListener(equationHelper)
    anim.start()
}

fun View?.rotateBy(degrees: Float, duration: Long, onEnd: () -> Unit) {
    // Rotation is relative, so repeated calls add to the current angle.
    this?.animate()?.rotationBy(degrees)?.setDuration(duration)?.setListener(AnimatorEndListener(onEnd))
}

fun View?.scaleUniform(
    scale: Float,
    duration: Long,
    interpolator: Interpolator? = null,
    onEnd: (() -> Unit)? = null
) = this?.animate()
    ?.scaleX(scale)
    ?.scaleY(scale)
    ?.setDuration(duration)
    ?.also { anim ->
        interpolator?.let { anim.setInterpolator(it) }
    }
    ?.setListener(AnimatorEndListener(onEnd))

fun View?.slideVertically(fromY: Float, toY: Float) = this?.run {
    // Both translations are reset before animating, and the slide always lasts 500 ms.
    translationX = 0f
    translationY = fromY
    animate()
        .translationX(0f)
        .translationY(toY)
        .setDuration(500L)
        .setListener(AnimatorEndListener(null))
}
