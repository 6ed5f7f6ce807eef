/*
 * Draws a ring progress indicator. Each setter stores its value and calls invalidate. onDraw
 * paints the whole unfinished ring first and then the finished arc over it, both fitted to the
 * view's current size.
 */
package com.galmefen.piano.keyboard.utils.ui.donutprogress

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Ring progress: a full ring in the unfinished colour, with the finished part (progress as a
 * fraction, 0 to 1, clockwise from the top) drawn over it in the finished colour.
 */
class DonutProgress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : View(context, attrs, defStyle) {

    /**
     * Four dp in pixels. Both paints share this width, so the finished arc exactly covers the ring
     * under it.
     */
    private val strokeWidth = 4f * resources.displayMetrics.density
    private val finishedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@DonutProgress.strokeWidth
        color = Color.rgb(0xF2, 0xB8, 0x2E)
    }
    private val unfinishedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@DonutProgress.strokeWidth
        color = Color.rgb(0x5A, 0x5A, 0x66)
    }
    private val ring = RectF()

    var progress = 0f
        private set

    fun setProgress(value: Float) {
        // Clamped, so 1.5 draws a full finished ring and a negative value draws no finished arc.
        progress = value.coerceIn(0f, 1f)
        invalidate()
    }

    fun setFinishedStrokeColor(color: Int) {
        finishedPaint.color = color
        invalidate()
    }

    fun setUnfinishedStrokeColor(color: Int) {
        unfinishedPaint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A stroke is centred on its path, so insetting by half the width keeps the whole stroke
        // inside the view instead of clipping its outer half.
        val inset = strokeWidth / 2
        ring.set(inset, inset, width - inset, height - inset)
        canvas.drawArc(ring, 0f, 360f, false, unfinishedPaint)
        // The arc starts at -90 degrees, the top. Progress 0.25 sweeps 90 degrees clockwise to
        // three o'clock.
        canvas.drawArc(ring, -90f, progress * 360f, false, finishedPaint)
    }
}
