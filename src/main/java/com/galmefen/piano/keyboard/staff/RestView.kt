/*
 * Shows a rest for a chord. Whole and half rests are painted as a solid rectangle in the staff
 * colour filling the view, while quarter, eighth and sixteenth rests use image resources drawn by
 * ImageView.
 */
package com.galmefen.piano.keyboard.staff

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.widget.ImageView
import com.galmefen.piano.keyboard.R
import model.Chord

class RestView(context: Context) : ImageView(context) {

    var isWholeOrHalf = false

    override fun onDraw(canvas: Canvas) {
        if (isWholeOrHalf) {
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        } else {
            super.onDraw(canvas)
        }
    }

    private val paint: Paint by lazy {
        Paint().apply {
            style = Paint.Style.FILL
            color = context.getColor(R.color.staff_color)
        }
    }

    fun setChord(chord: Chord) {
        val type = chord.noteType
        isWholeOrHalf =
            type == NoteType.WHOLE || type == NoteType.HALF

        // Other types, including whole and half, keep whatever image was set before; for whole and
        // half, onDraw ignores the image anyway.
        val drawableId = when (type) {
            NoteType.QUARTER -> R.drawable.rest_quarter
            NoteType.EIGHTH -> R.drawable.rest_eighth
            NoteType.SIXTEENTH -> R.drawable.rest_16th
            else -> null
        }
        drawableId?.let(::setImageResource)
    }
}
