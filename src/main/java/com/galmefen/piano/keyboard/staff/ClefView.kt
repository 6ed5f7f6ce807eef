package com.galmefen.piano.keyboard.staff

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.View
import com.galmefen.piano.keyboard.R
import timber.log.Timber
import utils.isTablet
import kotlin.math.abs

class ClefView(context: Context) : View(context) {

    private var unitSize = 0
    private var textBaseline: Float = 0f

    /**
     * Vertical distance in pixels from the top staff to the bottom staff; every element of the
     * second staff is shifted down by it.
     */
    var offset: Int = 0
    var parser: MusicXMLParser? = null

    var keySigWidth: Int = 0

    var kHandsLabelWidth: Int = 0

    private val bracesRightMargin =
        context.resources.getDimensionPixelSize(R.dimen.staff_cleffview_braces_right_margin)
    private val bracesLeftMargin =
        context.resources.getDimensionPixelSize(R.dimen.staff_cleffview_braces_left_margin)
    private val zeroBarlineLeftMargin =
        context.resources.getDimensionPixelSize(R.dimen.staff_cleffview_zero_barline_left_margin)

    /**
     * Signed key signature counts for the top and bottom staff: a positive value draws that many
     * sharps, a negative value that many flats, and zero draws none.
     */
    var keySigTop: Int = 0
    var keySigBottom: Int = 0

    private var noteStartX = 0

    var clefDrawable: Drawable? = null
    var secondClefDrawable: Drawable? = null
    var beatsDrawable: Drawable? = null
    var secondBeatsDrawable: Drawable? = null
    private val flat: Drawable by lazy { context.getDrawable(R.drawable.flat)!! }
    private val sharp: Drawable by lazy { context.getDrawable(R.drawable.sharp)!! }
    private var bracesDrawable: Drawable = context.getDrawable(R.drawable.braces)!!

    private val lineStrokeWidth = context.resources.getDimension(R.dimen.staff_view_line_stroke_width)

    private val linePaint = Paint().apply {
        color = context.getColor(R.color.staff_color)
        style = Paint.Style.STROKE
        strokeWidth = lineStrokeWidth
    }

    private val maxTextSize = context.resources.getDimension(R.dimen.staff_hand_label_max_text_size)

    private val labelPaint = Paint().apply {
        typeface = Typeface.DEFAULT_BOLD
        color = context.getColor(R.color.trans_black_29)
        textSize = 44f
        isAntiAlias = true
    }

    private var labelTextSize = maxTextSize

    private val leftHandLabel = context.getText(R.string.LeftHand).toString()
    private val rightHandLabel = context.getText(R.string.RightHand).toString()
    private var rightHandLabelWidth = labelPaint.measureText(rightHandLabel)

    private var showRightHandLabel = true

    /**
     * With 60 units per view height, a view 600 px tall gives unitSize 10.
     */
    private var heightDivisor: Int = 60

    private var staffTopUnits: Int = 11

    private val backgroundPaint = Paint().apply {
        style = Paint.Style.FILL
        color = Color.WHITE
    }

    private fun lineY(n: Int): Float = (staffTopUnits + 2f * n) * unitSize

    /**
     * Centers the flat drawable on (x, y) in a box 1.7 units wide and 5 units tall.
     */
    private fun drawFlat(canvas: Canvas, x: Int, y: Int) {
        val flatWidth = flatWidth
        val flatHeight = unitSize * 5

        val dr = flat

        dr.setBounds(
            x - flatWidth / 2,
            y - flatHeight / 2,
            x - flatWidth / 2 + flatWidth,
            y - flatHeight / 2 + flatHeight,
        )
        dr.draw(canvas)
    }

    private fun drawKeySignature(canvas: Canvas, offset: Int) { // draws at most five sharps / flats
        // A missing parser or staff counts as treble; a non-treble staff moves every accidental
        // down two units, one line gap.
        val usesTrebleClef = parser?.staff(offset)?.isTreble() ?: true
        val staffModifier = if (usesTrebleClef) {
            0
        } else {
            2
        }

        val mUnitSize = unitSize
        // An offset of 0 selects the top staff and its signature; any other value selects the
        // bottom staff, moved down by the view's offset plus the clef adjustment.
        val keySig = if (offset == 0) {
            keySigTop
        } else {
            keySigBottom
        }

        // noteStartX is also stored in the field here; the accidentals then step one unit right
        // each, starting eight units past it.
        noteStartX = bracesWidth + bracesRightMargin + kHandsLabelWidth + zeroBarlineLeftMargin

        val staffOffset = if (offset == 0) {
            0
        } else {
            this.offset + staffModifier * mUnitSize
        }

        if (keySig > 0) {
            drawSharp(
                canvas, noteStartX + 8 * mUnitSize,
                lineY(0).toInt() + staffOffset
            )
            if (keySig > 1) {
                drawSharp(
                    canvas, noteStartX + 9 * mUnitSize,
                    lineY(1).toInt() + mUnitSize + staffOffset
                )
                if (keySig > 2) {
                    drawSharp(
                        canvas, noteStartX + 10 * mUnitSize,
                        lineY(0).toInt() - mUnitSize + staffOffset
                    )
                    if (keySig > 3) {
                        drawSharp(
                            canvas, noteStartX + 11 * mUnitSize,
                            lineY(1).toInt() + staffOffset
                        )
                        if (keySig > 4) {
                            drawSharp(
                                canvas, noteStartX + 12 * mUnitSize,
                                lineY(2).toInt() + mUnitSize + staffOffset
                            )
                        }
                    }
                }
            }
        }

        if (keySig < 0) {
            drawFlat(
                canvas, noteStartX + 8 * mUnitSize,
                lineY(2).toInt() + staffOffset
            )
            if (keySig < -1) {
                drawFlat(
                    canvas, noteStartX + 9 * mUnitSize,
                    lineY(0).toInt() + mUnitSize + staffOffset
                )
                if (keySig < -2) {
                    drawFlat(
                        canvas, noteStartX + 10 * mUnitSize,
                        lineY(2).toInt() + mUnitSize + staffOffset
                    )
                    if (keySig < -3) {
                        drawFlat(
                            canvas, noteStartX + 11 * mUnitSize,
                            lineY(1).toInt() + staffOffset
                        )
                        if (keySig < -4) {
                            drawFlat(
                                canvas, noteStartX + 12 * mUnitSize,
                                lineY(3).toInt() + staffOffset
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Centers the sharp drawable on (x, y) in a box 1.7 units wide and 3.4 units tall.
     */
    private fun drawSharp(canvas: Canvas, x: Int, y: Int) {
        val sharpWidth = sharpWidth
        val sharpHeight = (unitSize * 3.4f).toInt()

        val dr = sharp

        dr.setBounds(
            x - sharpWidth / 2,
            y - sharpHeight / 2,
            x - sharpWidth / 2 + sharpWidth,
            y - sharpHeight / 2 + sharpHeight,
        )
        dr.draw(canvas)
    }

    private fun drawStaffLines(canvas: Canvas, hand: Int) {
        val dr1 = clefDrawable
        val dr2 = beatsDrawable

        // Lines are drawn only when both the clef drawable and the time-signature drawable are
        // set.
        if (dr1 != null && dr2 != null) {
            val startX = bracesRightMargin + bracesWidth + kHandsLabelWidth + zeroBarlineLeftMargin.toFloat()
            val endX = width.toFloat()

            for (i in 0..4) {
                // Hand 0 draws the top staff; hand 1 draws the same lines shifted down by offset.
                val y = lineY(i) + offset * hand
                canvas.drawLine(startX, y, endX, y, linePaint)
            }
        }
    }

    private val barlineBounds = Rect()

    /**
     * Fills a white band from startX to the right edge over the staff height; onDraw paints it
     * before the staff lines so they stay visible on top.
     */
    private fun drawBarline(canvas: Canvas, startX: Int, offsetY: Int) {
        val top = lineY(0).toInt()
        val bottom = lineY(4).toInt()

        barlineBounds.apply {
            left = startX
            this.top = top + offsetY
            right = width
            this.bottom = bottom + offsetY
        }

        canvas.drawRect(
            startX.toFloat(), barlineBounds.top.toFloat(),
            width.toFloat(), barlineBounds.bottom.toFloat(),
            backgroundPaint
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val measuredHeight = MeasureSpec.getSize(heightMeasureSpec)
        // Uses the size from the measure spec rather than the final height; onSizeChanged
        // recomputes it once the real height is known.
        unitSize = measuredHeight / heightDivisor

        // setup hand label size
        labelTextSize = maxTextSize

        val handLabelWidthThreshold = unitSize * 8

        // decrease label size until text fits in threshold
        rightHandLabelWidth = labelPaint.measureText(rightHandLabel)
        // The do-while lowers the text size by at least one pixel even when the label already
        // fits. It stops once the right-hand label is no wider than eight units, 80 px at unitSize
        // 10.
        do {
            labelTextSize--
            labelPaint.textSize = labelTextSize
            rightHandLabelWidth = labelPaint.measureText(rightHandLabel)
        } while (rightHandLabelWidth > handLabelWidthThreshold)

        labelPaint.textSize = labelTextSize
        // The label column is twice the text size wide, and the rotated text baseline sits at that
        // same distance from the left edge.
        textBaseline = labelTextSize * 2
        kHandsLabelWidth = textBaseline.toInt()

        // Only the top staff's signature adds to the width; sharps and flats are both 1.7 units
        // wide.
        keySigWidth = if (keySigTop < 0) {
            abs(keySigTop) * flatWidth
        } else {
            abs(keySigTop) * sharpWidth
        }

        timber.log.Timber.d("clefview - onMeasure: offset: $offset bracesWidth: $bracesWidth bracesHeight: $bracesHeight currWidth: ${(kHandsLabelWidth + bracesWidth + bracesRightMargin + clefWidth + keySigWidth + beatsWidth) * 2}")

        // Example: label 40, braces 23, margin 10, clef 80, key signature 34 and beats 33 give
        // (40+23+10+80+34+33)*2 = 440.
        val width =
            (kHandsLabelWidth + bracesWidth + bracesRightMargin + clefWidth + keySigWidth + beatsWidth) * 2
        val height = getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)

        setMeasuredDimension(width, height)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Keeps unitSize in step with the laid-out height, so drawing matches the real size.
        unitSize = h / heightDivisor
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Without a parser nothing is drawn, not even the labels.
        val parser = parser ?: return

        val startY = lineY(0)
        val startX = (bracesRightMargin + bracesWidth + kHandsLabelWidth + zeroBarlineLeftMargin).toFloat()

        canvas.save()
        // After rotating by -90 degrees, screen y equals -x, so x = -height/2 lands at the
        // vertical center and the text reads from bottom to top.
        canvas.rotate(-90f)

        val currentDensity = resources.displayMetrics.scaledDensity

        // Centers the single label vertically. The density term is zero when scaledDensity is 2;
        // at scaledDensity 3 it shifts the label by lineStrokeWidth * 2/3 * 5.
        val centerX = -height * 0.5f - rightHandLabelWidth * 0.5f + lineStrokeWidth * (if (2 / currentDensity == 1f) 0f else 2 / currentDensity) * 5
        val rightHandCenterX = -height * 0.25f - rightHandLabelWidth * 0.5f

        Timber.d("density: $currentDensity")

        if (secondClefDrawable == null) {
            canvas.drawText(
                if (showRightHandLabel) rightHandLabel else leftHandLabel,
                centerX,
                textBaseline,
                labelPaint
            )
        } else {
            // With two staves, the right-hand label is centered on the upper quarter and the
            // left-hand label sits offset pixels lower, beside the second staff.
            val leftHandCenterX = rightHandCenterX - offset
            canvas.drawText(leftHandLabel, leftHandCenterX, textBaseline, labelPaint)
            canvas.drawText(rightHandLabel, rightHandCenterX, textBaseline, labelPaint)
        }

        canvas.restore()

        drawBarline(canvas, startX.toInt(), 0)
        if (!parser.isSingleStaff) drawBarline(canvas, startX.toInt(), offset)

        drawStaffLines(canvas, 0)

        clefDrawable?.apply {
            // The clef is centered vertically on the middle line, and horizontally four units
            // right of the label and brace column.
            val clefTop = (lineY(2) - clefHeight / 2f).toInt()
            val clefLeft =
                (unitSize * 4 - clefWidth / 2) + bracesWidth + kHandsLabelWidth + zeroBarlineLeftMargin

            setBounds(clefLeft, clefTop, clefLeft + clefWidth, clefTop + clefHeight)
            draw(canvas)
        }

        // Second Clef
        if (clefDrawable != null) {
            secondClefDrawable?.apply {
                val clefTop = (lineY(2) - clefHeight / 2f).toInt()
                val clefLeft =
                    (unitSize * 4 - clefWidth / 2) + bracesWidth + kHandsLabelWidth + zeroBarlineLeftMargin

                setBounds(clefLeft, clefTop + offset, clefLeft + clefWidth, clefTop + clefHeight + offset)
                draw(canvas)
            }
        }

        drawKeySignature(canvas, 0)

        // A single staff gets a closing vertical line over its own height; two staves get one line
        // spanning both, plus the brace.
        if (parser.isSingleStaff) {
            canvas.drawLine(startX, startY, startX, lineY(4), linePaint)
        } else {
            drawStaffLines(canvas, 1)

            secondClefDrawable?.let {
                drawKeySignature(canvas, 1)
            }

            canvas.drawLine(startX, startY, startX, lineY(4).plus(offset), linePaint)
            val bracesTop = startY.toInt()
            val bracesLeft = bracesLeftMargin + kHandsLabelWidth + zeroBarlineLeftMargin
            val bracesRight = kHandsLabelWidth + bracesWidth + zeroBarlineLeftMargin

            bracesDrawable.setBounds(
                bracesLeft,
                bracesTop,
                bracesRight,
                bracesTop + this.bracesHeight,
            )
            bracesDrawable.draw(canvas)
        }

        val beatsLeft =
            bracesRightMargin + bracesWidth + kHandsLabelWidth + zeroBarlineLeftMargin + keySigWidth + beatsStartMargin

        val beatsTop = lineY(0).toInt()

        beatsDrawable?.apply {
            setBounds(beatsLeft, beatsTop, beatsLeft + beatsWidth, beatsTop + beatsHeight)
            draw(canvas)
        }

        if (secondClefDrawable != null) {
            secondBeatsDrawable?.let { beats ->
                beats.setBounds(beatsLeft, beatsTop + offset, beatsLeft + beatsWidth, beatsTop + beatsHeight + offset)
                beats.draw(canvas)
            }
        }
    }

    /**
     * Follows bracesHeight, so it is 0 for a single staff; a height of 280 gives 23.
     */
    private val bracesWidth: Int
        get() = (bracesHeight / 11.875f).toInt()

    private val sharpWidth: Int
        get() = (unitSize * 1.7f).toInt()

    private val flatWidth: Int
        get() = (unitSize * 1.7f).toInt()

    /**
     * 14.4 units tall; clefWidth keeps a 69:123 aspect, so unitSize 10 gives a clef 144 tall and
     * 80 wide.
     */
    private val clefHeight: Int
        get() = ((unitSize * 8) * 1.8f).toInt()

    private val clefWidth: Int
        get() = (69f * clefHeight / 123).toInt()

    private val beatsWidth: Int
        get() = (beatsHeight * 0.4189189f).toInt()

    private val beatsHeight: Int
        get() = (unitSize * 8)

    private val bracesHeight: Int
        get() {
            val height = parser?.let {
                if (!it.isSingleStaff) {
                    (lineY(4) - lineY(0) + offset).toInt()
                } else 0
            } ?: 0

            return height
        }

    private val beatsStartMargin: Int
        get() = unitSize * if (context.isTablet()) {
            8
        } else {
            7
        }
}
