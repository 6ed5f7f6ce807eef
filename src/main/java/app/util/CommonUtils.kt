/*
 * Wraps View property animations so each one starts with a null check and ends with an
 * AnimatorCallback listener, and adds small staff and sizing calculations. The functions share no
 * state. The chord check reads StaffChordView's layout flag and offsets, and writes back to the
 * chord's notes.
 */
package app.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.Interpolator
import android.view.animation.OvershootInterpolator

import app.callbacks.AnimatorCallback
import app.core.DisplayUtils
import app.staff.NoteChord
import app.staff.StaffChordView

/**
 * The app's small animation and staff-drawing helpers, called as CommonUtils.x from Kotlin and Java.
 */
object CommonUtils {

@JvmStatic
fun animateAlpha(view: View?, fromAlpha: Float, toAlpha: Float, duration: Long, block: (() -> Unit)?): ViewPropertyAnimator? {
    // A null view returns null, so callers cannot chain calls on the animator.
    if (view ==null){
        return null
    }
    // Setting alpha first makes the fade start from fromAlpha, whatever value the view showed
    // before.
    view.alpha = fromAlpha;
    val animate = view.animate().alpha(toAlpha).setDuration(duration)
    return animate.setListener(AnimatorCallback(block, 1))

}

@JvmStatic
fun checkChordStep(noteChord: NoteChord): Boolean {
    // The starting value of 100 means the first note is compared against a line it can seldom be
    // next to.
    var previousLine = 100
    val notesForStem = noteChord.getNotesForStem()
    for (note in notesForStem){
        val noteLine = when {
            StaffChordView.useUpperLayout -> StaffChordView.upperLineOffset
            else -> StaffChordView.lowerLineOffset
        } - note.verticalMoves
        // Lines one apart, such as 6 then 5, set tiedNext on the later note and stop the loop, so
        // only the first such pair is marked.
        if (Math.abs(previousLine - noteLine) == 1) {
            note.tiedNext = true
            return true
        }
        previousLine = noteLine
    }
    return false
}

@JvmStatic
fun isNotUtf8ContinuationByte(b: Byte): Boolean {
    // UTF-8 continuation bytes run from 0x80 to 0xBF, which as signed Kotlin bytes are -128 to
    // -65; any value above -65 is an ASCII or lead byte.
    return b > -65
}

@JvmStatic
fun scaleByUnit(value: Float, type: Int, typeOneFactor: Int, typeZeroFactor: Int): Float {
    // Negative Float.MAX_VALUE passes through unchanged, and it is also what comes back for a type
    // other than 0, 1 or 2.
    return if (value == -3.4028235E38f) {
        -3.4028235E38f
    } else {
        when (type) {
            0 -> value * typeZeroFactor.toFloat()
            1 -> value * typeOneFactor.toFloat()
            2 -> value
            else -> -3.4028235E38f
        }
    }
}

@JvmStatic
fun animateRotation(view: View?, degrees: Float, duration: Long, block: (() -> Unit)?) {
    if (view == null) {
        return
    }
    // rotationBy is relative, so repeated calls add to the rotation rather than reset it.
    view.animate().rotationBy(degrees).setDuration(duration).setListener(AnimatorCallback(block, 1))
}

@JvmStatic
fun animateScale(view: View?, scale: Float, duration: Long, interpolator: Interpolator?, block: (() -> Unit)?): ViewPropertyAnimator? {
    if (view == null){
        return null
    }
    var animate = view.animate().scaleX(scale).scaleY(scale).setDuration(duration)
    // Without an interpolator, the animator keeps whichever one it already has.
    if (interpolator != null) {
        animate = animate.setInterpolator(interpolator)
    }
    return animate.setListener(AnimatorCallback(block, 1))

}

// Without an interpolator or a callback, the scale runs with neither.
@JvmStatic
fun animateScaleWithDefaults(
    view: View?, scale: Float, duration: Long,
    interpolator: OvershootInterpolator? = null,
    callback: (() -> Unit)? = null) {
    animateScale(view, scale, duration,
        interpolator,
        callback)
}

@JvmStatic
fun getScaledDrawableSize(drawable: Drawable, context: Context): Pair<Int, Int> {
    val isLarge = DisplayUtils.isLargeScreen(context)
    var scaleFactor = 1.0f
    // Medium is tested first, so a screen that reports both sizes gets 1.33; a 48 px drawable
    // becomes 63 after truncation.
    if (DisplayUtils.isMediumScreen(context)) {
        scaleFactor = 1.33f
    } else if (isLarge) {
        scaleFactor = 1.5f
    }

    val width = (drawable.intrinsicWidth * scaleFactor).toInt()
    val height = (drawable.intrinsicHeight * scaleFactor).toInt()

    return Pair(width, height)
}

@JvmStatic
fun animateSlideIn(view: View?, fromY: Float, toY: Float) {
    if (view == null) {
        return
    }
    // Both translations are reset, so the slide runs only vertically, from fromY, over a fixed 500
    // ms.
    view.translationX = 0.0f
    view.translationY = fromY;
    view.animate().translationX(0.0f).translationY(toY).setDuration(500).setListener(AnimatorCallback(null, 1))

}
}
