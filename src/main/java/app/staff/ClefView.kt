/*
 * Draws the fixed left margin of a one- or two-staff score: vertical text labels, white staff
 * backgrounds, five lines per staff, clef images, key-signature sharps or flats, a brace and the
 * beats images. Every size scales with unit, the view height divided by heightDivisor, which
 * onMeasure and onSizeChanged set; onMeasure also derives the view width from it. The second staff
 * is the first one drawn offset pixels lower. Nothing is drawn until staffGroup is set, and staff
 * lines also need trebleClef and beats.
 */
package app.staff

import android.content.Context
import com.galmefen.piano.keyboard.R
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.View
import app.core.DisplayUtils
import logging.AppLogger
import kotlin.math.abs

class ClefView @JvmOverloads constructor(context: Context) : View(context) {

    // --- Layout Properties ---
    // Vertical distance between the top and the bottom staff
    var offset = 0

    /**
     * unit is the height over heightDivisor, so 600 px gives unit 10; topLineIndex is how many
     * units down lineY(0) sits.
     */
    var heightDivisor = 60
    var topLineIndex = 11

    // --- Resources ---
    var staffGroup: MusicXmlParser? = null
    /**
     * Brace image, stretched in onDraw over both staves when there are two.
     */
    private val bracketDrawable = context.getDrawable(R.drawable.bracket)!!

    // Paints
    private val strokeWidth = context.resources.getDimension(R.dimen.clef_view_size_stroke_width)
    private val linePaint = Paint().apply {
        color = context.getColor(R.color.treble_clef)
        style = Paint.Style.STROKE
        strokeWidth = this@ClefView.strokeWidth
    }

    private val baseTextSize = context.resources.getDimension(R.dimen.clef_view_text_size)
    private val textPaint = Paint().apply {
        typeface = Typeface.DEFAULT_BOLD
        color = context.getColor(R.color.staff_background)
        textSize = 44f
        isAntiAlias = true
    }

    /**
     * Current label size: reset to baseTextSize and shrunk again in every onMeasure.
     */
    private var textSize = baseTextSize

    // Text Labels
    private val topLabel = context.getText(R.string.treble_clef_label).toString()
    private val bottomLabel = context.getText(R.string.bass_clef_label).toString()
    /**
     * Width of bottomLabel at the current size; onDraw also uses it to center whichever label it
     * draws.
     */
    private var labelWidth = textPaint.measureText(bottomLabel)
    private var textY = 0f
    /**
     * Set in onMeasure to twice the text size; it is the left strip that holds the rotated labels.
     */
    var kHandsLabelWidth = 0

    // Margins and Spacing
    private val leftPadding = context.resources.getDimensionPixelSize(R.dimen.clefview_left_padding)
    private val bracePadding = context.resources.getDimensionPixelSize(R.dimen.clefview_brace_padding)
    private val labelRightPadding = context.resources.getDimensionPixelSize(R.dimen.clefview_label_right_padding)

    /**
     * Width keeps a fixed ratio to bracesHeight: 280 px high gives 23 px wide. It is zero without
     * staffGroup or with a single staff.
     */
    private val bracesWidth: Int
        get() {
            return if (staffGroup != null && !staffGroup!!.isSingleStaff()) {
                (bracesHeight / 11.875f).toInt()
            } else {
                0
            }
        }

    /**
     * Spans from the first line of the top staff to the last line of the bottom one: 8 units plus
     * offset, so unit 10 and offset 200 give 280.
     */
    private val bracesHeight: Int
        get() {
            return if (staffGroup != null && !staffGroup!!.isSingleStaff()) {
                (lineY(4) - lineY(0) + offset).toInt()
            } else {
                0
            }
        }

    // --- Images & Assets ---

    var trebleClef: Drawable? = null
    /**
     * A non-null bassClef switches onDraw to two labels, the second key signature and beats2.
     */
    var bassClef: Drawable? = null
    var beats: Drawable? = null
    var beats2: Drawable? = null

    /**
     * Loaded on first use, which happens in drawSharp or drawFlat.
     */
    private val flat: Drawable by lazy { context.getDrawable(R.drawable.flat)!! }
    private val sharp: Drawable by lazy { context.getDrawable(R.drawable.sharp)!! }

    // Staff-specific key signature data
    var topKeySig = 0
    /**
     * Positive values count sharps and negative values count flats; at most five are drawn.
     */
    var bottomKeySig = 0
    /**
     * Computed in onMeasure from topKeySig alone, even when bottomKeySig differs.
     */
    var keySigWidth = 0
    /**
     * Reset on each drawKeySignature call to the left edge of the key-signature area.
     */
    private var accidentalX = 0
    /**
     * Zero until the view is measured, so every size getter returns 0 before then.
     */
    var unit = 0
    /**
     * Used only when bassClef is null: true shows topLabel, false shows bottomLabel.
     */
    var showFirstLabel = true

    /**
     * The clef is 14.4 units high, truncated: unit 10 gives 144 px, and clefWidth then gives 80
     * px.
     */
    private val clefHeight: Int
        get() {
            val clefMinHeight = unit * 8
            return (clefMinHeight * 1.8f).toInt()
        }

    private val clefWidth: Int
        get() {
            return (clefHeight * 69f / 123).toInt()
        }

    /**
     * Same height as a staff, lineY(0) to lineY(4); at unit 10 it is 80 px and beatsWidth is 33.
     */
    private val beatsHeight: Int
        get() {
            val beatsMinHeight = unit * 8
            return beatsMinHeight
        }

    private val beatsWidth: Int
        get() {
            return (beatsHeight * 0.4189189f).toInt()
        }

    /**
     * Gap between clefX and the beats images, widened by one unit on large screens.
     */
    private val beatsStartMargin: Int
        get() {
            return unit * (if (DisplayUtils.isLargeScreen(context)) 8 else 7)
        }

    /**
     * White fill painted behind each staff before its lines.
     */
    private val fillPaint = Paint().apply {
        style = Paint.Style.FILL
        color = Color.WHITE
    }

    /**
     * Sharps and flats share a width of 1.7 units, so unit 10 gives 17 px each.
     */
    private val flatWidth: Int
        get() {
            return (this.unit * 1.7f).toInt()
        }

    private val sharpWidth: Int
        get() {
            return (this.unit * 1.7f).toInt()
        }


    private val rect = Rect()

    /**
     * Staff lines sit two units apart; with unit 10 and topLineIndex 11 they fall at 110, 130,
     * 150, 170 and 190.
     */
    private fun lineY(i: Int): Float = (i * 2f + topLineIndex) * unit

    /**
     * Everything else in onMeasure depends on unit, so it is set first from the offered height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width is derived from height.
        unit = MeasureSpec.getSize(heightMeasureSpec) / heightDivisor

        // 1. Shrink the label text until it fits into eight units
        val targetWidth = 8 * unit
        // Without this reset, each extra measure pass would keep shrinking the size it left
        // behind.
        textSize = baseTextSize
        labelWidth = textPaint.measureText(bottomLabel)
        // The size always drops by at least one step, then keeps dropping until bottomLabel fits
        // in 8 units (80 px at unit 10).
        do {
            textSize--
            textPaint.textSize = textSize
            labelWidth = textPaint.measureText(bottomLabel)
        } while (labelWidth > targetWidth)
        textPaint.textSize = textSize

        // The baseline on the rotated canvas, which becomes the distance from the left edge on
        // screen.
        textY = textSize * 2

        // 2. Calculate Key Sig Width
        kHandsLabelWidth = textY.toInt()
        // Either branch multiplies by 17 px at unit 10, so topKeySig -3 gives 51.
        keySigWidth = abs(if (topKeySig < 0) topKeySig * flatWidth else topKeySig * sharpWidth)

        // 3. Calculate total width
        AppLogger.logger.log("clefview - onMeasure: offset: $offset bracesWidth: $bracesWidth bracesHeight: $bracesHeight currWidth: ${(kHandsLabelWidth + bracesWidth + leftPadding + clefWidth + keySigWidth + beatsWidth)*2}")

        // The sum is doubled. At unit 10, text size 20, a single staff and no key signature: (40 +
        // leftPadding + 80 + 33) * 2.
        setMeasuredDimension(
            (kHandsLabelWidth + bracesWidth + leftPadding + clefWidth + keySigWidth + beatsWidth)*2,
            getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        )
    }

    /**
     * Recomputes unit from the final height, which may differ from the size onMeasure saw.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        unit = h / heightDivisor
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // A null staffGroup leaves the view blank.
        val currentGroup = staffGroup ?: return

        // 1. Get Geometry Metrics
        val y0 = lineY(0)
        // clefX, which is startLineX plus labelRightPadding, is where the white fill and the
        // vertical connector line start.
        val startLineX = leftPadding.toFloat() + bracesWidth + kHandsLabelWidth
        val clefX = startLineX + labelRightPadding

        // Labels are drawn on the rotated canvas
        canvas.save()
        // With the canvas turned by -90 degrees, a point drawn at (x, y) lands on screen at (y,
        // -x). So the negative x values below pick a screen height, textY picks the distance from
        // the left edge, and the text reads bottom to top.
        canvas.rotate(-90f)

        val metrics = resources.displayMetrics

        val scale = metrics.scaledDensity
        // At scaledDensity 2 the ratio is exactly 1 and the shift is zero; at 3 it is about 0.67
        // times strokeWidth times 5, which moves the single label up on screen.
        val yAdjust = (2f / scale).let { if (it == 1f) 0f else it } * strokeWidth * 5
        AppLogger.logger.log("density: $scale")
        // Centers a label as wide as bottomLabel on half the view height.
        val xStart = -height.toFloat() * 0.5f - labelWidth / 2 + yAdjust
        // With two staves, topLabel is centered on a quarter of the height and bottomLabel sits
        // offset pixels lower on screen.
        val xEnd = -height.toFloat() * 0.25f - labelWidth / 2
        val xEnd2 = xEnd - offset

        if (bassClef == null) {
            val labelText = if (showFirstLabel) topLabel else bottomLabel
            canvas.drawText(labelText, xStart, textY, textPaint)
        } else {
            canvas.drawText(topLabel, xEnd, textY, textPaint)
            canvas.drawText(bottomLabel, xEnd2, textY, textPaint)
        }
        canvas.restore()

        // 2. Fill the background of the top staff
        val barlineX = (clefX).toInt()
        // Despite its name, drawBarLine fills the staff area white; it runs before the lines so it
        // does not cover them.
        drawBarLine(canvas, barlineX, 0)

        // Fill the background of the bottom staff as well
        if (!currentGroup.isSingleStaff()) {
            drawBarLine(canvas, barlineX, offset)
        }

        // 4. Draw Staff Lines (Treble Top)
        drawStaffLines(canvas, 0)
        // DRAW THE CLEFS
        if(trebleClef != null) {
            // Centers the clef on the middle line: at unit 10, clefY = 150 - 72 = 78. This local
            // clefX shadows the outer one.
            val clefY = (lineY(2) - clefHeight / 2f).toInt()
            val clefX = (unit*4) - clefWidth / 2 + bracesWidth + kHandsLabelWidth + labelRightPadding
            var clefDrawable = trebleClef
            clefDrawable?.setBounds(clefX, clefY, clefWidth + clefX, clefY + clefHeight)
            clefDrawable?.draw(canvas)
            // The bass clef reuses the treble bounds shifted down by offset, so it is drawn only
            // when trebleClef is also set.
            clefDrawable = bassClef
            clefDrawable?.setBounds(clefX, clefY + offset, clefWidth + clefX, clefY + clefHeight + offset)
            clefDrawable?.draw(canvas)
        }

        // 6. Draw Key Signature (Top Staff)
        drawKeySignature(canvas, 0)

        // 7. Connectors
        if (currentGroup.isSingleStaff()) {
            // Vertical line for single staff
            canvas.drawLine(clefX, y0, clefX, lineY(4), linePaint)
        } else {
            // 8. DRAW STAFF 2 (BASS)

            // Staff 2 Lines
            drawStaffLines(canvas, 1)

            // Staff 2 Key Signature
            if (bassClef != null) {
                // The second key signature needs both a second staff and a bassClef.
                drawKeySignature(canvas, 1)
            }

            // Vertical Line pointing to Staff 2 Bottom
            canvas.drawLine(clefX, y0, clefX, lineY(4) + offset, linePaint)

            // Brace Shape
            val brace_x = (bracePadding + kHandsLabelWidth + labelRightPadding)
            // The brace spans bracesHeight from the top staff's first line. Its right edge is
            // kHandsLabelWidth + bracesWidth + labelRightPadding.
            val bracketSizeX = (kHandsLabelWidth + bracesWidth + labelRightPadding)
            bracketDrawable.setBounds(brace_x, y0.toInt(), bracketSizeX, (y0 + bracesHeight).toInt())
            bracketDrawable.draw(canvas)
        }

        // Draw the beat images of both staves
        val beatsX = beatsStartMargin + clefX.toInt() + keySigWidth
        var beatsDrawable = beats
        val beatsY = y0.toInt()
        beatsDrawable?.setBounds(beatsX, beatsY, beatsX + beatsWidth, beatsY + beatsHeight)
        beatsDrawable?.draw(canvas)
        // beats2 is placed at the same x, offset pixels lower, and only when bassClef is set.
        if (bassClef != null) {
            beatsDrawable = beats2
            beatsDrawable?.setBounds(beatsX, beatsY + offset, beatsX + beatsWidth, beatsY + beatsHeight + offset)
            beatsDrawable?.draw(canvas)
        }
    }

    /**
     * Fills from x to the right edge, between lineY(0) and lineY(4), moved down by y.
     */
    private fun drawBarLine(canvas: Canvas, x: Int, y: Int) {
        // Fill the staff area from x to the right edge
        val topY = (lineY(0)).toInt()
        val bottomY = (lineY(4)).toInt()
        val rightX = width

        rect.left = x
        rect.top = topY + y
        rect.right = rightX
        rect.bottom = bottomY + y
        canvas.drawRect(
            x.toFloat(),
            rect.top.toFloat(),
            rightX.toFloat(),
            rect.bottom.toFloat(),
            fillPaint
        )
    }

    /**
     * Draws nothing unless both trebleClef and beats are set. The lines run to the right edge, and
     * staff 1 is offset pixels lower.
     */
    private fun drawStaffLines(canvas: Canvas, staff: Int) {
        if(trebleClef != null && beats != null) {
            val startX = (leftPadding + bracesWidth + kHandsLabelWidth + labelRightPadding).toFloat()
            for (i in 0..4) {
                val y = lineY(i) + staff * offset
                canvas.drawLine(startX, y, width.toFloat(), y, linePaint)
            }
        }
    }

    /**
     * Accidentals are placed one per unit from 8 to 12 units right of keySigX, each at a fixed
     * line or space, with staffOffset added.
     */
    private fun drawKeySignature(canvas: Canvas, staffSelect: Int) {
        // Whether the staff uses a G clef
        val isBuilt = staffGroup?.buildPart(staffSelect)?.isGClef() ?: true

        // The isBuilt value above falls back to true when staffGroup or the built part is null.
        accidentalX = bracesWidth + leftPadding + kHandsLabelWidth + labelRightPadding
        val keySigX = accidentalX
        val unit = unit

        // Staff 0 reads topKeySig and any other value reads bottomKeySig.
        val keySig = if (staffSelect == 0) topKeySig else bottomKeySig

        // The second staff is shifted by the staff offset,
        // and by two more units when it doesn't use a G clef.
        val staffOffset = when {
            staffSelect == 0 -> 0
            !isBuilt -> offset + (2 * unit)
            else -> offset
        }

        // Each nested test adds one sharp; values above 5 still draw five. At unit 10 the first
        // sharp is centered at (keySigX + 80, 110).
        if (keySig > 0) {
            drawSharp(canvas, keySigX + unit * 8, lineY(0).toInt() + staffOffset)
            if (keySig > 1) {
                drawSharp(canvas, keySigX + unit * 9, lineY(1).toInt() + unit + staffOffset)
                if (keySig > 2) {
                    drawSharp(canvas, keySigX + unit * 10, lineY(0).toInt() - unit + staffOffset)
                    if (keySig > 3) {
                        drawSharp(canvas, keySigX + unit * 11, lineY(1).toInt() + staffOffset)
                        if (keySig > 4) {
                            drawSharp(canvas, keySigX + unit * 12, lineY(2).toInt() + unit + staffOffset)
                        }
                    }
                }
            }
        }
        // Flats follow the same nesting; the first one is centered on lineY(2), the middle line.
        if (keySig < 0) {
            drawFlat(canvas, keySigX + unit * 8, lineY(2).toInt() + staffOffset)
            if (keySig < -1) {
                drawFlat(canvas, keySigX + unit * 9, lineY(0).toInt() + unit + staffOffset)
                if (keySig < -2) {
                    drawFlat(canvas, keySigX + unit * 10, lineY(2).toInt() + unit + staffOffset)
                    if (keySig < -3) {
                        drawFlat(canvas, keySigX + unit * 11, lineY(1).toInt() + staffOffset)
                        if (keySig < -4) {
                            drawFlat(canvas, keySigX + unit * 12, lineY(3).toInt() + staffOffset)
                        }
                    }
                }
            }
        }
    }

    /**
     * Centers a 1.7 by 3.4 unit box on (x, y); at unit 10 that is 17 by 34 px starting at (x - 8,
     * y - 17).
     */
    fun drawSharp(canvas: Canvas, x: Int, y: Int) {
        val sharpW = sharpWidth
        val sharpH = (unit * 3.4f).toInt()
        val dx = x - sharpW / 2
        val dy = y - sharpH / 2
        sharp.setBounds(dx, dy, dx + sharpW, dy + sharpH)
        sharp.draw(canvas)
    }

    /**
     * The box is 1.7 units wide and 5 units tall, centered on (x, y); at unit 10 that is 17 by 50
     * px.
     */
    fun drawFlat(canvas: Canvas, x: Int, y: Int) {
        val flatW = flatWidth
        val unit = unit
        val flatH = 5 * unit
        val dx = x - flatW / 2
        val dy = y - flatH / 2
        flat.setBounds(dx, dy, dx + flatW, dy + flatH)
        flat.draw(canvas)
    }

}
