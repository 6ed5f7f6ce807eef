/*
 * Shows a chord as an image, chosen by setChord from the chord's type. Whole and half chords are
 * drawn as a solid black rectangle filling the view; other types fall back to normal ImageView
 * drawing.
 */
package app.staff

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.widget.ImageView
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.staff.NoteType

class ChordImageView(context: Context) : ImageView(context) {
    private var isHollow: Boolean = false

    override fun onDraw(canvas: Canvas) {
        if (isHollow) {
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        } else {
            super.onDraw(canvas)
        }
    }

    fun setChord(chord: NoteChord) {
        isHollow =
            when (chord.type) {
                NoteType.WHOLE, NoteType.HALF -> true
                else -> false
            }
        (when (chord.type) {
            NoteType.QUARTER -> R.drawable.ic_note_whole_32
            NoteType.EIGHTH -> R.drawable.ic_note_whole_16
            NoteType.SIXTEENTH -> R.drawable.ic_note_whole_8
            else -> null
        })?.let { setImageResource(it) }
    }

    private val paintLazy = lazy {
        Paint().apply {
            style = Paint.Style.FILL
            color = Color.BLACK
        }
    }

    private val paint: Paint by paintLazy
}
