/*
 * Builds and draws one chord on a staff. Assigning `chord` creates a NoteView for each note,
 * places it vertically from its verticalMoves relative to the first note, lays it out by hand and
 * can add accidental images, a StemView and flag tail drawables. The note views are never added as
 * children; onDraw paints them by translating the canvas, then draws stroke lines, the stem, the
 * tails and the hit layers. The note size values, alter values and stemValuesInfo must be set
 * before `chord`, because the setter reads them. onHit and startHintAnimation change the state and
 * colours, and a shared looping animator pulses the note tint until a hit arrives.
 */
package com.galmefen.piano.keyboard.staff

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import app.piano.keyboard.notation.staff.Chord
import app.piano.keyboard.notation.staff.StemView
import com.galmefen.piano.keyboard.R
import kotlin.math.abs

/**
 * defStyleRes goes to ViewGroup and is kept in styleRes, which styles each NoteView and, when it
 * is 3 or more, turns on chord-drawn hit layers.
 */
class ChordView(
    context: Context, attrs: AttributeSet?,
    defStyleRes: Int, isStaticXmlStyle: Boolean
) : ViewGroup(context, null, defStyleRes) {
    private val alterMarkWidth: Int
    private val alterMarkHeight: Int
    /**
     * These three factors are read from float dimens in init and copied into every NoteView that
     * the chord setter creates.
     */
    internal var alterSignVerticalDeltaFlat: Float
    internal var alterSignVerticalDeltaSharp: Float
    internal var alterSignVerticalDeltaNatural: Float
    private var styleRes: Int = 2
    private var stemView: StemView? = null
    /**
     * Filled by the chord setter and drawn by onDraw after a hit.
     */
    private val hitNoteViews: MutableList<NoteView>
    /**
     * Only onHit changes this; onDraw draws the hit layers only for HIT or MISS.
     */
    var state = ChordState.NORMAL
        private set
    /**
     * When true, onHit turns the stroke lines white and passes the hit on to the stem.
     */
    private var isStaticXmlStyle = false
    /**
     * Once any note is flipped this stays true, which widens every later note's bounds in the
     * chord setter.
     */
    private var hasFlippedNotes = false

    internal var stemValuesInfo: StaffView.StemValuesInfo? = null
        set(stemValues) {
            // The tail info is copied so setStemView can pick the flag drawable.
            field = stemValues
            stemDrawables = stemValues?.tailInfo
        }

    var alterSignWidth = 0f
    var noteHeight: Int = 0
    var noteWidth = 0
    var notesVerticalDistance: Int = 0
        set(value) {
            // A distance of 10 gives a noteHeight of 19, so a head spans two distances less one
            // pixel.
            noteHeight = value * 2 - 1
            field = value
        }
    /**
     * Sized to lowerNotes in the chord setter and filled by the index of notes().
     */
    var noteViews: Array<NoteView?> = arrayOfNulls(0)
    /**
     * These start from the view's bounds at construction; the chord setter overwrites them from
     * the first and last notes, and setStemView uses them to size the stem.
     */
    private var topNoteY = top
    private var bottomNoteY = bottom
    private var upperNoteY = top
    private var stemDrawables: StaffView.StemTailInfo? = null
    private var eighthUpDrawable: Drawable? = null
    private var eighthDownDrawable: Drawable? = null
    private var sixteenthUpDrawable: Drawable? = null
    private var sixteenthDownDrawable: Drawable? = null

    private val staffColor = context.getColor(R.color.staff_color)
    /**
     * Given to NoteViews as their guide paint; onHit recolours it to the hit colour.
     */
    private val fillPaint = Paint().apply {
        color = staffColor
        style = Paint.Style.FILL
    }
    /**
     * Transparent until a static XML style hit makes it white, so stroke lines stay invisible
     * before then.
     */
    private val strokePaint = Paint().apply {
        color = Color.TRANSPARENT
        style = Paint.Style.STROKE
    }
    /**
     * RectF compares by its coordinates, so repeated identical strokes are stored once.
     */
    private val strokeRects: MutableSet<RectF> = mutableSetOf()
    private var hasStrokes = false

    /**
     * Lazy, so the colours are read from the first note view only when onHit or startHintAnimation
     * first touches the animator, after notes exist. It fades from the NORMAL colour to the
     * LATE_HIT colour over 500 ms and back, forever, until onHit or a detach cancels it.
     */
    private val noteHintAnimation by lazy {
        val hitColor = noteViews.firstOrNull()?.buildColorStateList(false)?.getColorForState(
            ChordState.LATE_HIT.value,
            Color.TRANSPARENT
        )
        val normalColor = noteViews.firstOrNull()?.buildColorStateList(false)?.getColorForState(
            ChordState.NORMAL.value,
            Color.TRANSPARENT
        )
        ValueAnimator.ofObject(
            ArgbEvaluator(),
            normalColor, hitColor
        ).apply {
            duration = 500
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { animator ->
                val color = animator.animatedValue as? Int ?: return@addUpdateListener
                noteViews.forEach {
                    it?.run {
                        staticHitTopLayerNoteDrawable.setTint(color)
                        postInvalidate()
                    }
                }
            }
        }
    }

    /**
     * Set when a shifted note is moved right; setStemView uses it as the left edge of a DOWN stem.
     */
    private var hitTranslationX = 0f

    /**
     * Shared by every ChordView; each construction resets the two positions for the device type,
     * and useUpperStaffPosition picks which one is the base for the staff positions.
     */
    companion object {
        var upperStaffPosition = 25
        var lowerStaffPosition = 27
        var useUpperStaffPosition = true
    }

    init {
        setWillNotDraw(false)
        this.isStaticXmlStyle = isStaticXmlStyle
        styleRes = defStyleRes
        // Tablets use 35 and 37, other devices 25 and 27.
        upperStaffPosition = if (context.isTablet()) {
            35
        } else {
            25
        }
        lowerStaffPosition = if (context.isTablet()) {
            37
        } else {
            27
        }
        // Children and the parent do not clip, so shifted, flipped or scaled notes and accidentals
        // can draw outside the bounds.
        setClipChildren(false)
        setClipToPadding(false)
        hitNoteViews = mutableListOf()
        alterMarkWidth = resources.getDimensionPixelSize(R.dimen.alter_mark_width)
        alterMarkHeight = resources.getDimensionPixelSize(R.dimen.alter_mark_height)
        alterSignVerticalDeltaFlat =
            getContext().getFloatDimen(R.dimen.alter_note_vertical_delta_factor_flat)
        alterSignVerticalDeltaSharp =
            getContext().getFloatDimen(R.dimen.alter_note_vertical_delta_factor_sharp)
        alterSignVerticalDeltaNatural =
            getContext().getFloatDimen(R.dimen.alter_note_vertical_delta_factor_natural)
    }

    /**
     * Must run after the note loop, because it reads upperNoteY, bottomNoteY, topNoteY,
     * noteYOffset and hitTranslationX. For an UP stem with upperNoteY 40 and stemOffsetY 30, the
     * top is 10.
     */
    private fun setStemView(stemView: StemView?) {
        chord?.let {chordZ ->
            stemView?.let { stemX ->
                this@ChordView.stemView = stemX
                val stemType = chordZ.stemType
                val stemBorderWidth = stemX.stemBorderWidth - stemX.stemBorderVerticalInset
                val stemOffsetY = stemValuesInfo?.stemOffsetY ?: 0

                var stemTop = if (stemType == StemType.UP) {
                    upperNoteY - stemOffsetY
                } else {
                    // A DOWN stem with more than one lower note starts four insets higher.
                    if (chordZ.lowerNotes.size > 1) {
                        topNoteY - stemX.stemBorderVerticalInset * 4
                    } else topNoteY
                }
                var stemBottom = if (stemType == StemType.UP) {
                    bottomNoteY - noteHeight + 2 + noteYOffset
                } else {
                    topNoteY + stemOffsetY - stemX.stemBorderVerticalInset * 4 + noteYOffset
                }

                // With noteHeadWidth 30, a border of 4 and alterMarkWidth 20, an UP stem spans x
                // 46 to 50; a DOWN stem has zero width at its left edge.
                var stemLeft = if (stemType == StemType.UP) {
                    noteHeadWidth - stemBorderWidth
                } else {
                    hitTranslationX.toInt()
                }
                stemLeft += (if (chordZ.hasAlterMarks) alterMarkWidth else 0)
                stemLeft -= (if (stemType == StemType.DOWN) (stemValuesInfo?.stemHorizontalOffset ?: 0) else 0)
                val stemRight = stemLeft + if (stemType == StemType.UP) stemBorderWidth else 0

                // These bounds are used only as the translation in onDraw.
                stemX.layout(
                    stemLeft,
                    stemTop,
                    stemRight,
                    stemBottom
                )

                val padding = (stemValuesInfo?.stemHorizontalOffset ?: 0)

                // The stem stays laid out and drawn; only the flag tails are skipped.
                if (stemValuesInfo?.skipStem == true) {
                    return@let
                }

                // newDrawable gives each chord its own instance, so setting bounds does not move
                // the tail of other chords.
                stemDrawables?.let { stemDrawablesN ->
                    val noteType = chordZ.noteType
                    if (noteType == NoteType.EIGHTH) {
                        if (chordZ.stemType == StemType.UP) {
                            val width = stemDrawablesN.eighthUpSize.first.toInt()
                            val height = stemDrawablesN.eighthUpSize.second.toInt()
                            stemDrawablesN.eighthUpTail.constantState?.newDrawable()?.let {
                                // Eighth tails are inset by the horizontal offset on both sides,
                                // sixteenth tails are not; UP tails hang from the stem top and
                                // DOWN tails end at the stem bottom.
                                it.setBounds(stemLeft + padding, stemTop, stemLeft + width - padding, stemTop + height)
                                eighthUpDrawable = it
                            }
                        } else {
                            val width = stemDrawablesN.eighthDownSize.first.toInt()
                            val height = stemDrawablesN.eighthDownSize.second.toInt()
                            stemDrawablesN.eighthDownTail.constantState?.newDrawable()?.let {
                                it.setBounds(stemLeft + padding, stemBottom - height, stemLeft + width - padding, stemBottom)
                                eighthDownDrawable = it
                            }
                        }

                    } else if (noteType == NoteType.SIXTEENTH) {
                        if (chordZ.stemType == StemType.UP) {
                            val width = stemDrawablesN.sixteenthUpSize.first.toInt()
                            val height = stemDrawablesN.sixteenthUpSize.second.toInt()
                            stemDrawablesN.sixteenthUpTail.constantState?.newDrawable()?.let {
                                it.setBounds(stemLeft, stemTop, stemLeft + width, stemTop + height)
                                sixteenthUpDrawable = it
                            }
                        } else {
                            val width = stemDrawablesN.sixteenthDownSize.first.toInt()
                            val height = stemDrawablesN.sixteenthDownSize.second.toInt()
                            stemDrawablesN.sixteenthDownTail.constantState?.newDrawable()?.let {
                                it.setBounds(stemLeft, stemBottom - height, stemLeft + width, stemBottom)
                                sixteenthDownDrawable = it
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Records a zero-height line in chord coordinates: y is taken relative to the chord top and x
     * is shifted left by noteViewLeft. With strokeY 120, top 100 and note.top 8, the chord line
     * sits at 20 and the note guide at 12. The width is doubled on both paints.
     */
    fun addNoteStroke(
        parsedNote: MusicXMLParser.ParsedNote,
        noteViewLeft: Float,
        strokeY: Float,
        noteWidth: Float,
        strokeWidth: Float
    ) {
        hasStrokes = true
        val y = strokeY - top
        strokePaint.strokeWidth = strokeWidth * 2f
        strokeRects.add(
            RectF(
                -noteViewLeft,
                y,
                -noteViewLeft + noteWidth,
                y
            )
        )

        // When no view holds an equal note, only the chord-level line is kept.
        noteViews.firstOrNull { it?.note == parsedNote }?.let { note ->
            note.showGuides = true
            fillPaint.strokeWidth = strokeWidth * 2f
            note.guidePaint = fillPaint
            val yN = y - note.top
            note.guideRects.add(RectF(-noteViewLeft, yN, -noteViewLeft + noteWidth, yN))
            note.invalidate()
        }
    }

    /**
     * onDraw paints hit layers only after onHit has set this.
     */
    private var hitLayerShown: Boolean = false
    /**
     * Lets onAttachedToWindow restart the pulse after the view was detached mid-hint.
     */
    private var hintAnimationStarted = false

    /**
     * Stops the pulse, sets the hit state on the chord and every note, recolours the guides and,
     * if asked, scales the chord to 1.15 and back to 1 over two 200 ms steps.
     */
    fun onHit(isLate: Boolean, withScaleAnimation: Boolean) {
        if (noteHintAnimation.isRunning()) {
            noteHintAnimation.cancel()
        }
        hintAnimationStarted = false

        state = if (isLate) ChordState.LATE_HIT else ChordState.HIT
        fillPaint.color = context.getColor(R.color.note_hit)
        if (isStaticXmlStyle) {
            strokePaint.color = Color.WHITE
            stemView?.onHit(isLate, withScaleAnimation)
        }
        hitLayerShown = true

        noteViews.forEach {
            it as NoteView
            it.cancelHintAnimations()

            // For a note without a head, layer 0 of its background must be a LayerDrawable; its
            // inner layer 0 becomes opaque and layer 1 hidden.
            if (!it.showNoteHead) {
                val bg = it.bg
                val ld = bg.getDrawable(0) as LayerDrawable
                val top = ld.getDrawable(1)
                val mid = ld.getDrawable(0)
                mid.alpha = 255
                top.alpha = 0
                ld.setDrawable(1, top)
                ld.setDrawable(0, mid)
                it.bg.setDrawable(0, ld)
            }
            it.state = if (isLate) ChordState.LATE_HIT else ChordState.HIT
            it.staticHitTopLayerNoteDrawable.state = it.state.value
            // With the scale effect, notes that show a head or are in alt mode reveal layer 1 and
            // get the hit colour on layer 2, on the static hit layer and on their guides.
            if (withScaleAnimation && (it.showNoteHead || it.isAltMode)) {
                val bg = it.bg
                bg.getDrawable(1)?.alpha = 255
                val mid = bg.getDrawable(2)
                mid.setTint(it.noteHitColor)
                bg.setDrawable(2, mid)
                it.staticHitTopLayerNoteDrawable.setTint(it.noteHitColor)
                it.guidePaint?.color = it.noteHitColor
            }
            it.textDrawn = true
            it.drawableStateChanged()
            it.postInvalidate()
            invalidate()
        }
        if (withScaleAnimation) {
            animateScale(1.15f, 200) {
                animateScale(1f, 200)
            }
        }
    }

    /**
     * Starts the stem and note hints before the shared colour pulse, and records that the hint is
     * running so a reattach can resume it.
     */
    fun startHintAnimation() {
        stemView?.startHintAnimation()
        noteViews.forEach {
            it as NoteView
            it.startHintAnimation()
        }
        noteHintAnimation.start()
        hintAnimationStarted = true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The animator is not running after a detach, so it is started again only when a hint was
        // started.
        if (hintAnimationStarted && !noteHintAnimation.isRunning) {
            noteHintAnimation.start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (hintAnimationStarted) {
            noteHintAnimation.cancel()
        }
    }

    /**
     * Nothing is positioned here: the chord setter and setStemView call layout on each view
     * themselves, so a layout pass leaves them unchanged.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // NoOp
    }

    /**
     * Ends up holding the accidental offset of the last note processed, which setStemView adds to
     * the stem bottom.
     */
    private var noteYOffset = 0
    var noteHeadWidth = 0

    var chord: Chord? = null
        set(value) {
            field = value
            value?.let {
                noteViews = arrayOfNulls(it.lowerNotes.size)
                val firstNote = it.firstNote()
                val topOffset = firstNote?.verticalMoves ?: 0
                // 100 serves as the previous position, so the first note flips only if its own
                // position is 99 or 101.
                var lastStaffPos = 100
                it.notes().forEachIndexed { index, note ->
                    val staffPos =
                        (if (useUpperStaffPosition) upperStaffPosition else lowerStaffPosition) - note.verticalMoves
                    // Adjacent positions flip the note: with base 25, a previous note with 2 moves
                    // gives 23, and a note with 3 moves gives 22, one step apart.
                    val isFreeToStaff = abs(lastStaffPos - staffPos) == 1

                    val verticalOffset = topOffset - note.verticalMoves
                    // The integer half-height is the step: with noteHeight 19, a note two moves
                    // from the first note sits 18 pixels away.
                    val hitViewDeltaY = noteHeight / 2 * verticalOffset

                    val noteView = NoteView(
                        this@ChordView.context,
                        null,
                        styleRes
                    ).apply {
                        noteHeight = this@ChordView.noteHeight
                        noteHeadWidth = this@ChordView.noteHeadWidth

                        alterSignVerticalDeltaFlat = this@ChordView.alterSignVerticalDeltaFlat
                        alterSignVerticalDeltaSharp = this@ChordView.alterSignVerticalDeltaSharp
                        alterSignVerticalDeltaNatural = this@ChordView.alterSignVerticalDeltaNatural
                        alterSignWidth = this@ChordView.alterSignWidth

                        flip = isFreeToStaff
                    }

                    // Marks the first note that sits right next to the previous one on the staff
                    var hasAdjacentNotes = false
                    // The scan runs over all notes for each note and always marks the same one,
                    // the later of the first adjacent pair; any adjacency then narrows every note
                    // view by one head.
                    var st = 100
                    for (n in it.notes()) {
                        val n2pos =
                            (if (useUpperStaffPosition) upperStaffPosition else lowerStaffPosition) - n.verticalMoves
                        if (abs(st - n2pos) == 1) {
                            n.isOnStaff = true
                            hasAdjacentNotes = true
                            break
                        }
                        st = n2pos
                    }
                    var viewNoteWidth = noteWidth
                    if (hasAdjacentNotes) {
                        viewNoteWidth -= noteView.noteHeadWidth
                    }

                    noteView.note = note
                    // Flipped notes with their own DOWN stem are mirrored on both axes; others are
                    // shifted by flipTranslationX.
                    if (isFreeToStaff) {
                        noteView.isFlipped = true
                        if (noteView.note.stem == StemType.DOWN) {
                            noteView.scaleY = -1F
                            noteView.scaleX = -1F
                        } else {
                            noteView.translationX = noteView.flipTranslationX.toFloat()
                        }
                        hasFlippedNotes = true
                    }

                    val alterSign = noteView.alterSign
                    // An image is made only when the view has a sign and the note needs an
                    // accidental; it is shrunk to 70% on devices that are not tablets.
                    val alterSignView: ImageView? = if (
                        alterSign != null && note.needsAccidental
                    ) {
                        ImageView(noteView.context)
                            .apply {
                                setImageResource(alterSign.toInt())
                                if (!context.isTablet()) {
                                    scaleX = 0.7F
                                    scaleY = 0.7F
                                }
                            }
                    } else null
                    // With alterMarkWidth 20 and a factor of 0.5, every note of a chord with alter
                    // marks moves 10 pixels down.
                    val hitViewDeltaAlterSignY = if (it.hasAlterMarks) (alterMarkWidth * noteView.alterSignVerticalDelta).toInt() else 0
                    alterSignView?.let { alterSignImage ->
                        alterSignImage.layout(
                            0,
                            hitViewDeltaY - hitViewDeltaAlterSignY + (if (it.stemType == StemType.UP && stemValuesInfo != null) stemValuesInfo!!.stemOffsetY else 0),
                            alterMarkWidth,
                            hitViewDeltaY + alterMarkHeight + (if (it.stemType == StemType.UP && stemValuesInfo != null) stemValuesInfo!!.stemOffsetY else 0)
                        )
                        // Unlike the note views, the accidental image is a real child, so
                        // ViewGroup draws it after onDraw.
                        addView(alterSignImage)
                    }

                    noteViews[index] = noteView

                    val needAlterMark = it.hasAlterMarks
                    // After a flip, a note without an accidental gets one extra head width and one
                    // with an accidental in a chord whose stem is not DOWN gets two.
                    val extra = if (hasFlippedNotes) {
                        if (!note.needsAccidental) {
                            noteView.noteHeadWidth
                        } else if (it.stemType != StemType.DOWN) {
                            noteView.noteHeadWidth * 2
                        } else 0
                    } else 0

                    // A shifted note without its own stem, in a DOWN-stem chord with a free side,
                    // moves right by one head (less alterSignWidth when there are alter marks).
                    if (note.isShifted && it.stemType == StemType.DOWN && note.stem == StemType.NONE && it.hasFreeStemSide()) {
                        noteView.translationX =
                            noteView.noteHeadWidth + (if (needAlterMark) -noteView.alterSignWidth else 0f)
                        hitTranslationX = noteView.translationX
                    }

                    val left = if (needAlterMark) alterMarkWidth else 0
                    // UP-stem chords with stem info move every note down by stemOffsetY, leaving
                    // room for the stem above.
                    val top = hitViewDeltaY + hitViewDeltaAlterSignY + (if (it.stemType == StemType.UP && stemValuesInfo != null) stemValuesInfo!!.stemOffsetY else 0)
                    val bottom = hitViewDeltaY + noteHeight + hitViewDeltaAlterSignY + (if (it.stemType == StemType.UP && stemValuesInfo != null) stemValuesInfo!!.stemOffsetY else 0)
                    val right = viewNoteWidth + extra + (if (needAlterMark) alterMarkWidth else 0)

                    noteYOffset = hitViewDeltaAlterSignY
                    // The last note sets the stem's lower and upper reference, and the first note
                    // sets topNoteY without its accidental offset.
                    if (it.lastNote() == note) {
                        bottomNoteY = bottom
                        upperNoteY = top
                    }

                    if (it.firstNote() == note) {
                        topNoteY = bottom - hitViewDeltaAlterSignY
                    }

                    // Bounds are in chord coordinates and include translationX, because onDraw
                    // paints this layer straight onto the chord canvas.
                    noteView.staticHitTopLayerNoteDrawable.setBounds(
                        (noteView.translationX + left).toInt(),
                        top,
                        (noteView.translationX + left).toInt() + noteView.noteHeadWidth,
                        bottom
                    )
                    // The view is never attached; layout only sets the left and top that onDraw
                    // translates to.
                    noteView.layout(
                        left,
                        top,
                        right,
                        bottom
                    )
                    lastStaffPos = staffPos
                }

                // The stem rect carries the horizontal offset on both sides, with stemEndOffset at
                // the top for UP stems and at the bottom otherwise.
                stemValuesInfo?.let {
                    val stemView = StemView(context).apply {
                        stemStrokeWidth = it.stemStrokeWidth
                        stemBorderWidth = it.stemBorderWidth
                        stemBorderVerticalInset = it.stemBorderVerticalInset
                        val left = it.stemHorizontalOffset
                        val top = if (chord?.stemType == StemType.UP) it.stemEndOffset else 0
                        val right = it.stemHorizontalOffset
                        val bottom = if (chord?.stemType == StemType.UP) 0 else it.stemEndOffset
                        setupStem(Rect(left, top, right, bottom))
                    }
                    setStemView(stemView)
                }

                // Collects the note views whose hit layer is drawn by the chord itself
                chord?.let { c ->
                    if (styleRes >= 3) {
                        // Any chord of more than one note qualifies. A single note qualifies only
                        // outside 61–79 on staff 1 or 53–59 on staff 2: MIDI 72 on staff 1 is
                        // skipped, but 84 is collected.
                        if (c.notes().size > 1 || c.notes().any {
                                val staffNumber = it.generated?.staffNumber ?: 0
                                val midiNumber = it.midiNumber()
                                when (staffNumber) {
                                    1 -> !(midiNumber < 80 && midiNumber > 60)
                                    2 -> !(midiNumber < 60 && midiNumber > 52)
                                    else -> false
                                }
                            }) {
                            noteViews.forEach {
                                it?.let {
                                    hitNoteViews.add(it)
                                }
                            }
                        }
                    }
                }

            }
            postInvalidate()
        }

    /**
     * Painting order is notes, stroke lines, stem, tails, then hit layers on top; ViewGroup then
     * draws the accidental children over all of it.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        noteViews.forEach {
            // A null entry is skipped, since x and y are then null.
            val x = it?.left?.toFloat()?.plus(it.translationX)
            val y = it?.top?.toFloat()
            x?.let { xN ->
                y?.let { yN ->
                    canvas.save()
                    canvas.translate(xN, yN)
                    it.draw(canvas)
                    canvas.restore()
                }
            }
        }
        if (hasStrokes) {
            strokeRects.forEach {
                // Each zero-height line grows by the paint width on every side; a stroke width of
                // 3 gives a paint width of 6, so the band is 12 pixels tall before stroking.
                canvas.drawRect(
                    it.left - strokePaint.strokeWidth,
                    it.top - strokePaint.strokeWidth,
                    it.right + strokePaint.strokeWidth,
                    it.bottom + strokePaint.strokeWidth,
                    strokePaint
                )
            }
        }
        stemView?.let {
            val x = it.left.toFloat()
            val y = it.top.toFloat()
            canvas.save()
            canvas.translate(x, y)
            it.draw(canvas)
            canvas.restore()
        }
        eighthUpDrawable?.draw(canvas)
        sixteenthUpDrawable?.draw(canvas)
        eighthDownDrawable?.draw(canvas)
        sixteenthDownDrawable?.draw(canvas)
        // LATE_HIT chords do not draw these layers here.
        if (state == ChordState.HIT || state == ChordState.MISS) {
            if (hitLayerShown) {
                hitNoteViews.forEach {
                    it.staticHitTopLayerNoteDrawable.draw(canvas)
                }
            }
        }
    }
}
