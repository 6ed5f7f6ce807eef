/*
 * Stacks `StaffView` children vertically and draws barlines across them after they are painted.
 * The `noteStyle` and `staffStartX` setters pass their values down to each child, and the time
 * scale is read from the first child. `dispatchDraw` spans from the first staff's top line to the
 * last staff's fifth line. It draws a closing double barline unless `isStatic`, then one barline
 * after each measure of `parser.partOneMeasures`. `parser` must be assigned before any draw with
 * children, and the two animators fade the shared `paint`.
 */
package app.staff

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.widget.LinearLayout
import androidx.core.view.children
import com.galmefen.piano.keyboard.staff.NoteStyle

class StaffGroupView(context: Context) : LinearLayout(context) {
    /**
     * This offset is subtracted from each measure's computed end x.
     */
    private val noteOffsetX =
        resources.getDimensionPixelSize(com.galmefen.piano.keyboard.R.dimen.editor_note_padding_left)
    private val endBarlineOffset = resources.getDimensionPixelSize(
        com.galmefen.piano.keyboard.R.dimen.editor_barline_from_end_offset
    )
    private val secondBarlineOffset =
        resources.getDimensionPixelSize(com.galmefen.piano.keyboard.R.dimen.editor_barline_from_end_second_offset)
    private val modeChangeMargin =
        resources.getDimension(com.galmefen.piano.keyboard.R.dimen.editor_mode_change_text_margin_bottom)
    private val lineWidth =
        context.resources.getDimension(com.galmefen.piano.keyboard.R.dimen.editor_barline_width)
    val barlineShiftBeforeAlterSign =
        resources.getDimension(com.galmefen.piano.keyboard.R.dimen.editor_barline_shift_before_alter_sign)

    /**
     * These animators run the barline paint alpha between 0 and 255 over 300 ms, invalidating on
     * each frame so `dispatchDraw` repaints with the new alpha.
     */
    val fadeInAnimator = ValueAnimator.ofInt(0, 255).apply {
        duration = 300L
        addUpdateListener {
            paint.alpha = it.animatedValue as Int
            invalidate()
        }
    }
    val fadeOutAnimator = ValueAnimator.ofInt(255, 0).apply {
        duration = 300L
        addUpdateListener {
            paint.alpha = it.animatedValue as Int
            invalidate()
        }
    }

    /**
     * The animator listeners read `paint` at each frame, so assigning a new `Paint` moves the fade
     * onto it.
     */
    var paint = Paint().apply {
        color = context.getColor(com.galmefen.piano.keyboard.R.color.editor_divider_color)
        strokeWidth = lineWidth
    }

    var isStatic = false

    /**
     * Unlike the `staffStartX` setter, this setter casts without `as?`, so a non-`StaffView` child
     * throws.
     */
    var noteStyle: NoteStyle = NoteStyle.ALL_SIGNS
        set(value) {
            field = value
            for (staffView in children) {
                (staffView as StaffView).noteStyle = value
            }
        }

    lateinit var parser: MusicXmlParser
    var configNotesPositionShift: Float = 0F

    var staffStartX: Float = 0F
        set(value) {
            field = value
            for (staffView in children) {
                (staffView as? StaffView)?.staffStartX = value
            }
        }

    /**
     * With no children this returns 0; otherwise the first staff's value stands for the whole
     * group.
     */
    val timeToScreenMultiplier: Float get() {
        if (childCount == 0) {
            return 0f
        }
        return (getChildAt(0) as StaffView).timeToScreenMultiplier
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)

        if (childCount == 0) return

        val endX = width.toFloat() - paddingEnd
        val staffStart = getChildAt(0) as StaffView
        val top = staffStart.getStaffLineY(0)
        val main = getChildAt(childCount - 1) as StaffView
        val bottom = main.getStaffLineY(4)
        // The last staff's local y is moved into group coordinates by adding the second child's
        // top, for example 120 + 200 = 320; with a single child, no offset is added.
        val bottomEnd =
            if (childCount > 1) bottom + getChildAt(1).top else bottom

        // Closing double barline at the right edge, only when the staff is not static
        if (!isStatic) {
            canvas.drawLine(endX - endBarlineOffset, top, endX - endBarlineOffset, bottomEnd, paint)
            // The outer line of the closing pair uses twice the stroke width.
            paint.strokeWidth = lineWidth * 2

            canvas.drawLine(
                endX - secondBarlineOffset,
                top,
                endX - secondBarlineOffset,
                bottomEnd,
                paint
            )
        }
        // The stroke is reset here, so measure barlines keep `lineWidth` even after the double
        // barline widened it.
        paint.strokeWidth = lineWidth
        // Barline after every measure but the last, shifted left when the first chord
        // of the measure with the same index in either part is tied
        parser.partOneMeasures.forEachIndexed { index, measure ->
            if (measure != parser.partOneMeasures.last()) {
                // `last()` throws if a non-final measure has no chords.
                val lastChord = measure.chords.last()
                // The barline sits where the last chord ends, minus `noteOffsetX`: for example, x
                // 300 + duration 2 × 40 − 10 = 370.
                val x = staffStart.getChordX(lastChord) +
                        lastChord.duration * staffStart.timeToScreenMultiplier - noteOffsetX
                val firstNoteFromTheTopOfTheMeasure =
                    parser.partOneMeasures.getOrNull(index)?.chords?.firstOrNull()
                val firstNoteFromTheBottomOfTheMeasure =
                    parser.partTwoMeasures.getOrNull(index)?.chords?.firstOrNull()
                // A tied first chord in either part moves the barline left by
                // `barlineShiftBeforeAlterSign`; for example, 370 − 8 = 362.
                val final = when {
                    firstNoteFromTheTopOfTheMeasure != null && firstNoteFromTheTopOfTheMeasure.tied -> {
                        x - barlineShiftBeforeAlterSign
                    }

                    else -> if (firstNoteFromTheBottomOfTheMeasure?.tied == true) {
                        x - barlineShiftBeforeAlterSign
                    } else x
                }
                canvas.drawLine(
                    final,
                    top,
                    final,
                    bottomEnd,
                    paint
                )
            }
        }
    }
}
