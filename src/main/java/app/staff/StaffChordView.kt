/*
 * Lays out and draws one chord on a staff. Assigning chord builds a NoteView per note and
 * positions accidental images, hit overlays, a StemView and eighth or sixteenth tail drawables,
 * all from metrics that must already be set on this view. The note views are never added as
 * children: onDraw paints them, the stem, the tails and the hit overlays itself. onLayout does
 * nothing, so the positions computed in the chord setter stand. startHintAnimation pulses the
 * notes until showHit switches them to a hit state, and the window attach and detach callbacks
 * pause and resume that pulse.
 */
package app.staff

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
import android.view.ViewGroup
import android.widget.ImageView
import app.core.DisplayUtils
import app.util.CommonUtils
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.staff.ChordState
import com.galmefen.piano.keyboard.staff.NoteType
import com.galmefen.piano.keyboard.staff.StemType
import kotlin.math.abs

class StaffChordView(
    context: Context,
    private var styleRes: Int,
    private val animateHits: Boolean
) : ViewGroup(context, null, styleRes) {

    /**
     * Shared by every instance: each construction rewrites both offsets for the device type, and
     * the chord setter subtracts verticalMoves from whichever offset useUpperLayout picks.
     */
    companion object {
        var upperLineOffset: Int = 25
        var lowerLineOffset: Int = 27
        var useUpperLayout: Boolean = true
    }

    /**
     * Setting this also selects the tail drawables; it must be set before chord, whose setter
     * reads its stemOffset, stemX and stemLength.
     */
    internal var stemValuesInfo: StemValues? = null
        set(value) {
            field = value
            stemDrawables = value?.tailInfo
        }
    var state: ChordState = ChordState.NORMAL
    /**
     * One slot per note, filled by the chord setter in getNotesForStem order; showHit and
     * startHintAnimation dereference every slot.
     */
    var noteViews: Array<NoteView?>
    private var stemDrawables: StemTailInfo? = null
    private var eighthUpDrawable: Drawable? = null
    private var eighthDownDrawable: Drawable? = null
    private var sixteenthUpDrawable: Drawable? = null
    private var sixteenthDownDrawable: Drawable? = null
    /**
     * These three start from the view's edges, which are 0 before layout, and are replaced by the
     * chord setter from the highest and lowest notes for setStemView to read.
     */
    private var chordTop = top
    private var chordBottom = bottom
    private var stemStartY = top
    /**
     * Alter-sign offset of the last note laid out; setStemView adds it to the stem's bottom.
     */
    private var noteYOffset: Int = 0
    /**
     * Horizontal shift of a stemless note in a down-stem chord with a tie; setStemView uses it as
     * the base x of a down stem.
     */
    private var flipShift: Float = 0f

    /**
     * Assigning a chord rebuilds the whole layout from noteHeight, noteWidth, noteHeadWidth,
     * alterSignWidth and stemValuesInfo, so those must be set first.
     */
    var chord: NoteChord? = null
        set(value) {
            field = value
            // A null chord only requests a redraw; the previous note views, stem and tails stay as
            // they are.
            if (value == null) {
                postInvalidate()
                return
            }
            noteViews = arrayOfNulls<NoteView>(value.notes.size)
            val highestNote: Note? = value.findHighestNote()
            val highestMoves: Int = highestNote?.verticalMoves ?: 0
            // The seed of 100 is far from any real offset, so the first note is never adjacent.
            // With the narrow offset 25, moves of 3 and then 4 give offsets 22 and 21. They differ
            // by 1, so the second head is flipped.
            // Notes a step apart narrow every note view by one head width, once.
            val stepShrink = if (CommonUtils.checkChordStep(value)) noteHeadWidth else 0
            value.getNotesForStem().foldIndexed(100) { index, previousOffset, note ->
                val offset = (
                        if (useUpperLayout) upperLineOffset else lowerLineOffset
                        ) - note.verticalMoves
                val isAdjacent: Boolean = abs(previousOffset - offset) == 1
                // Example: noteHeight 19, highestMoves 5 and a note with 3 moves give 19 / 2 = 9
                // in integer division, times 2, so a top of 18; the highest note sits at 0.
                val noteTop = noteHeight / 2 * (highestMoves - note.verticalMoves)
                val noteStyle = styleRes
                val noteView = NoteView(
                    context, noteStyle
                ).apply {
                    noteHeight = this@StaffChordView.noteHeight.toFloat()
                    noteHeadWidth = this@StaffChordView.noteHeadWidth
                    alterSignVerticalDeltaFlat =
                            this@StaffChordView.alterSignVerticalDeltaFlat
                    alterSignVerticalDeltaSharp =
                            this@StaffChordView.alterSignVerticalDeltaSharp
                    alterSignVerticalDeltaNatural =
                            this@StaffChordView.alterSignVerticalDeltaNatural
                    this.alterSignWidth = this@StaffChordView.alterSignWidth
                    this.flip = isAdjacent
                    setNote(note)
                    // An adjacent head is mirrored on both axes when its own stem points down,
                    // otherwise shifted right by flipOffset; hasFlippedNote then stays true, so
                    // every later note view is widened through flipWidth.
                    if (isAdjacent) {
                        this.flip = true
                        if (getNote().stem == StemType.DOWN) {
                            scaleY = -1f
                            scaleX = -1f
                        } else {
                            this.translationX = flipOffset
                        }
                        this@StaffChordView.hasFlippedNote = true
                    }
                }
                // An accidental image is made only when the note has an alter sign and
                // tiedPrevious is set; on phones it is drawn at 70 percent.
                val alterSignView: ImageView? = noteView.alterSign?.let {
                    if (note.tiedPrevious) {
                        val signView = ImageView(noteView.context).apply {
                            setImageResource(it)
                            if (!DisplayUtils.isTablet(this.context)) {
                                scaleX = 0.7f
                                scaleY = 0.7f
                            }
                        }
                        signView
                    } else null
                }
                // Only tied chords lift the accidental: a vertical delta of 0.5 with
                // accidentalOffset 20 gives 10, subtracted from the accidental's top and added to
                // the note's top and bottom.
                val alterSignOffset = if (value.tied) (noteView.alterSignVerticalDelta * accidentalOffset).toInt() else 0
                // The accidental is laid out before addView, and the empty onLayout keeps this
                // position; up-stem chords push it down by stemOffset.
                alterSignView?.layout(
                    0, noteTop - alterSignOffset + if (value.stemType == StemType.UP) {
                        stemValuesInfo?.stemOffset ?: 0
                    } else 0,
                    accidentalOffset, noteTop + accidentalHeight
                            + if (value.stemType == StemType.UP) {
                        stemValuesInfo?.stemOffset ?: 0
                    } else 0
                )
                alterSignView?.let { addView(it) }
                val tied = value.tied
                noteViews[index] = noteView
                // Once a head is flipped, a note without tiedPrevious gains one head width; a
                // tiedPrevious note gains two unless the chord stem is DOWN, in which case it
                // gains none.
                val flipWidth = if (hasFlippedNote) {
                    if (!note.tiedPrevious) noteView.noteHeadWidth
                    else if (value.stemType != StemType.DOWN) noteView.noteHeadWidth * 2
                    else 0
                } else 0
                // A stemless chord note under a down stem, in a chord with a tie, moves right one
                // head width, less alterSignWidth when the chord is tied, e.g. 30 - 12 = 18;
                // flipShift keeps this for the stem's x.
                if (note.isChord && value.stemType == StemType.DOWN && note.stem == StemType.NONE && value.hasTiedNote()) {
                    noteView.translationX = noteView.noteHeadWidth + (if (tied) -noteView.alterSignWidth else 0f)
                    flipShift = noteView.translationX
                }
                // Tied chords reserve accidentalOffset on the left for the accidental column.
                val noteLeft = if (tied) accidentalOffset else 0
                val noteTopEdge = noteTop + alterSignOffset + if (value.stemType == StemType.UP) {
                    stemValuesInfo?.stemOffset ?: 0
                } else 0
                val noteBottom = noteTop + noteHeight + alterSignOffset + if (value.stemType == StemType.UP) {
                    stemValuesInfo?.stemOffset ?: 0
                } else 0
                // Example: noteWidth 40, stepShrink 30, flipWidth 30 and a tied chord with
                // accidentalOffset 20 give a right edge of 60.
                val noteRight = noteWidth - stepShrink + flipWidth + if (tied) accidentalOffset else 0
                noteYOffset = alterSignOffset
                // The lowest note sets the stem's start and the chord bottom; the highest note's
                // bottom, without its alter-sign offset, becomes chordTop.
                if (value.findLowestNote() == note) {
                    chordBottom = noteBottom
                    stemStartY = noteTopEdge
                }
                if (value.findHighestNote() == note) {
                    chordTop = noteBottom - alterSignOffset
                }
                // The hit overlay is bounded in this view's coordinates, including translationX
                // and noteLeft, because onDraw paints it straight onto this canvas without
                // translating.
                noteView.staticHitTopLayerNoteDrawable.setBounds(
                    (noteView.translationX + noteLeft).toInt(),
                    noteTopEdge,
                    (noteView.translationX + noteLeft).toInt() + noteView.noteHeadWidth,
                    noteBottom
                )
                // This only records the position: the note view is not a child, and onDraw reads
                // left, top and translationX from it.
                noteView.layout(noteLeft, noteTopEdge, noteRight, noteBottom)
                // Returning the offset makes it the previous offset for the next note's adjacency
                // test.
                offset
            }
            // Without stemValuesInfo no stem or tails are built. The stem is seeded as a
            // zero-width rect at stemX spanning stemLength, top for up stems and bottom for down,
            // then placed by setStemView.
            stemValuesInfo?.let {
                val lines = StemView(context).apply {
                    stemStrokeWidth = it.strokeWidth
                    stemBorderWidth = it.borderWidth
                    stemBorderVerticalInset = it.borderVerticalInset
                }
                val stemType = value.stemType
                val stemTop = if (stemType == StemType.UP) it.stemLength else 0
                val stemBottom = if (stemType == StemType.UP) 0 else it.stemLength
                val stemLeft = it.stemX
                lines.setupStem(Rect(stemLeft, stemTop, stemLeft, stemBottom))
                setStemView(lines)
            }
            val value1 = field
            // With styleRes 3 or above, chords of several notes, or single notes passing the pitch
            // test, get their note views added to highlightedNoteViews, whose overlays onDraw
            // paints after a hit.
            if (value1 != null && styleRes >= 3) {
                // Single notes only get the hit overlay outside of these pitch ranges
                if ((value1.getNotesForStem().size > 1) ||
                    (value1.getNotesForStem().any {
                        // && binds before ||, so a note with tieCount 1 at MIDI 60 qualifies and
                        // one at 70 does not, while tieCount 2 needs a pitch outside 53..59.
                        it.chord?.tieCount == 1 && it.pitch.midiNumber() !in 61..79 ||
                                it.chord?.tieCount == 2 && it.pitch.midiNumber() !in 53..59
                    })
                ) {
                    noteViews.map { it?.let { noteView: NoteView -> highlightedNoteViews.add(noteView) } }
                }
            }
            postInvalidate()
        }

    private var hasFlippedNote  = false
    var noteHeight: Int = 0
    private val accidentalHeight: Int
    private val accidentalOffset: Int
    var noteWidth = 0
    private var stemView: StemView? = null
    private val highlightedNoteViews = ArrayList<NoteView>()
    var hitPlayed = false
    var noteHeadWidth: Int = 0
    var alterSignWidth = 0f
    internal var alterSignVerticalDeltaSharp: Float
    internal var alterSignVerticalDeltaNatural: Float
    internal var alterSignVerticalDeltaFlat: Float
    val fillPaint: Paint
    private val strokePaint: Paint
    private var hasHighlights = false
    private val highlightRects = LinkedHashSet<RectF>()
    /**
     * Pulses the hit overlay of every note between the NORMAL and LATE_HIT colours, 500 ms each
     * way, until a hit cancels it. Created on first use, once the note views exist.
     */
    private val noteHintAnimator = lazy {
        // If no note view exists at first use, both ends fall back to transparent, and the lazy
        // value keeps them.
        val colors = noteViews.firstOrNull()?.buildTintList(false)
        ValueAnimator.ofObject(
            ArgbEvaluator(),
            colors?.getColorForState(ChordState.NORMAL.value, Color.TRANSPARENT) ?: Color.TRANSPARENT,
            colors?.getColorForState(ChordState.LATE_HIT.value, Color.TRANSPARENT) ?: Color.TRANSPARENT
        ).apply {
            duration = 500
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            // Each tick tints the overlays of whatever note views are current at that moment.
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

    var notesVerticalDistance: Int = 0
        set(value: Int) {
            // Example: a distance of 10 gives a note height of 19, two steps less one.
            this.noteHeight = value * 2 - 1
            field = value
        }

    /**
     * Reading this creates the animator; onDetachedFromWindow checks isInitialized first so
     * detaching alone never builds one.
     */
    private val noteHintAnimation: ValueAnimator
        get() = noteHintAnimator.value

    init {
        // chord is still null at this point, so this starts as an empty array.
        noteViews = arrayOfNulls<NoteView>(chord?.notes?.size ?: 0)
        accidentalOffset = context.resources.getDimensionPixelSize(R.dimen.flat_acc_width)
        accidentalHeight = context.resources.getDimensionPixelSize(R.dimen.flat_acc_height)
        alterSignVerticalDeltaFlat = DisplayUtils.dimenToFloat(context, R.dimen.flat_vertical_delta_staff)
        alterSignVerticalDeltaSharp = DisplayUtils.dimenToFloat(context, R.dimen.sharp_vertical_delta_staff)
        alterSignVerticalDeltaNatural = DisplayUtils.dimenToFloat(context, R.dimen.natural_vertical_delta_staff)
        fillPaint = Paint().apply {
            color = context.getColor(R.color.stem_hit_color)
            style = Paint.Style.FILL
        }
        strokePaint = Paint().apply {
            color = Color.TRANSPARENT
            style = Paint.Style.STROKE
        }
        // ViewGroups skip onDraw unless this is cleared, and all note drawing happens there.
        setWillNotDraw(false)
        upperLineOffset = if (DisplayUtils.isTablet(context)) 35 else 25
        lowerLineOffset = if (DisplayUtils.isTablet(context)) 37 else 27
        // Clipping is off so children such as the accidental images, and scaled content, can draw
        // past their bounds.
        clipChildren = false
        clipToPadding = false
    }

    /**
     * Places the stem from the chord extents found by the chord setter, then creates the tail
     * drawable for eighth or sixteenth chords unless the stem is hidden or no tails were given.
     */
    private fun setStemView(stemView: StemView?) {
        val value = chord
        if (value == null || stemView == null) return
        this.stemView = stemView
        val stemType = value.stemType
        // Example: borderWidth 4 and vertical inset 1 give a span of 3, so an up stem on a 30-wide
        // head runs from x 27 to 30, plus accidentalOffset when tied.
        val borderSpan = stemView.stemBorderWidth -
                stemView.stemBorderVerticalInset
        val stemOffsetYbrUp = stemValuesInfo?.stemOffset ?: 0
        // An up stem's top is the lowest note's top edge less stemOffset, cancelling the shift the
        // chord setter added; a down stem starts at chordTop, raised by four insets when the chord
        // has several notes.
        val stemTopY = if (stemType == StemType.UP) stemStartY - stemOffsetYbrUp
        else if (value.notes.size > 1) chordTop - stemView.stemBorderVerticalInset * 4
        else chordTop
        val stemOffsetYbrDown = stemValuesInfo?.stemOffset ?: 0
        // The bottom is shifted by the last note's alter-sign offset: an up stem ends noteHeight -
        // 2 above chordBottom, a down stem stemOffset below chordTop less four insets.
        val stemBottomY = noteYOffset + if (stemType == StemType.UP)
            chordBottom - noteHeight + 2
        else chordTop + stemOffsetYbrDown - stemView.stemBorderVerticalInset * 4
        val stemBaseX = (if (stemType == StemType.UP)
            noteHeadWidth - borderSpan else flipShift.toInt()) +
                if (value.tied) accidentalOffset else 0
        // Down stems start at flipShift and move left by stemX; their right edge equals their
        // left, so only up stems get width here.
        val stemLeft = stemBaseX - (if (stemType ==
            StemType.DOWN
        ) stemValuesInfo?.stemX ?: 0 else 0)
        val strokeRight = stemLeft + if (stemType == StemType.UP) borderSpan else 0
        stemView.layout(stemLeft, stemTopY, strokeRight, stemBottomY)
        val borderHorizontalInset = stemValuesInfo?.stemX ?: 0
        // A hidden stem is still laid out but gets no tail; without tail drawables the method also
        // stops here.
        if (stemValuesInfo?.hidden == true) return
        val tailInfo = stemDrawables ?: return
        // Eighth tails are inset by stemX on both sides and hang from the stem top for up stems or
        // rise from the stem bottom for down stems.
        if (value.type == NoteType.EIGHTH) {
            if (value.stemType == StemType.UP) {
                val (tailWidth, tailHeight) = tailInfo.tail1Dimens
                val constantState = tailInfo.tail1.constantState
                // newDrawable gives a separate instance from the shared constant state, so setting
                // its bounds leaves the source tail untouched; a drawable without a constant state
                // yields no tail.
                val newUnstyledDrawable = constantState?.newDrawable() ?: return
                newUnstyledDrawable.bounds = Rect(
                    stemLeft + borderHorizontalInset,
                    stemTopY,
                    stemLeft + tailWidth - borderHorizontalInset,
                    stemTopY + tailHeight
                )
                eighthUpDrawable = newUnstyledDrawable
            } else {
                val (tailWidth, tailHeight) = tailInfo.tail1DownDimens
                val constantState = tailInfo.tail1Down.constantState
                val newUnstyledDrawable = constantState?.newDrawable() ?: return
                newUnstyledDrawable.bounds = Rect(
                    stemLeft + borderHorizontalInset,
                    stemBottomY - tailHeight,
                    stemLeft + tailWidth - borderHorizontalInset,
                    stemBottomY
                )
                eighthDownDrawable = newUnstyledDrawable
            }
        } else if (value.type == NoteType.SIXTEENTH) {
            if (value.stemType == StemType.UP) {
                val (drawableWidth, drawableHeight) = tailInfo.tail2Dimens
                val newUnstyledDrawable2 = tailInfo.tail2
                // Sixteenth tails use their full width with no inset.
                newUnstyledDrawable2.constantState?.newDrawable()?.let { newDrawable ->
                    newDrawable.bounds = Rect(
                        stemLeft,
                        stemTopY,
                        stemLeft + drawableWidth,
                        stemTopY + drawableHeight
                    )
                    sixteenthUpDrawable = newDrawable
                }
            } else {
                val (drawableWidth, drawableHeight) = tailInfo.tail2DownDimens
                val newUnstyledDrawable3 = tailInfo.tail2Down
                newUnstyledDrawable3.constantState?.newDrawable()?.let { newDrawable ->
                    newDrawable.bounds = Rect(
                        stemLeft,
                        stemBottomY - drawableHeight,
                        stemLeft + drawableWidth,
                        stemBottomY
                    )
                    sixteenthDownDrawable = newDrawable
                }
            }
        }
    }

    /**
     * Records a highlight band at the given coordinates: top is made relative to this view and
     * left is negated. The rect has no height, so its visible size comes from the stroke of twice
     * the radius that onDraw adds around it.
     */
    fun addNoteHighlight(note: Note, left: Float, top: Float, width: Float, radius: Float) {
        hasHighlights = true
        val adjustedTop = top - this.top
        strokePaint.strokeWidth = radius * 2f
        highlightRects.add(RectF(-left, adjustedTop, -left + width, adjustedTop))
        // The matching note view gets the same band in its own coordinates and draws guides with
        // the shared fillPaint, so showHit's colour change reaches it; e.g. top 120, this.top 100
        // and view.top 8 give 20 here and 12 there.
        noteViews.find { it?.getNote() == note }?.let { view ->
            fillPaint.run {
                view.showGuides = true
                strokeWidth = radius * 2f
                view.guidePaint = fillPaint
            }
            val top1 = adjustedTop - view.top
            view.highlightRects.add(RectF(-left, top1, -left + width, top1))
            view.invalidate()
        }
    }

    /**
     * true marks a late hit, false a plain hit. It stops the pulse, recolours the shared fillPaint
     * and switches each note view's layers and overlay to the hit state; with animated it scales
     * this view to 1.15 and back over 200 ms each way.
     */
    fun showHit(state: Boolean, animated: Boolean) {
        if (noteHintAnimation.isRunning) {
            noteHintAnimation.cancel()
        }
        this.state = if (state) ChordState.LATE_HIT else ChordState.HIT
        fillPaint.run {
            color = context.getColor(R.color.note_hit)
        }
        // Only with animateHits do the highlight bands become visible, since strokePaint starts
        // transparent, and the stem shows its hit state.
        if (animateHits) {
            strokePaint.color = Color.WHITE
            stemView?.setHitState(state, animated)
        }
        // hitPlayed lets onDraw paint the overlays, but only for HIT or MISS, so a late hit leaves
        // them undrawn.
        hitPlayed = true
        for (noteView in noteViews) {
            // Every slot must be filled; a null slot throws here.
            noteView!!.run {
                stopHintAnimations()
                // Without a note head, layer 0 of the first background layer is made opaque and
                // layer 1 beneath it transparent, then both are written back.
                if (!useNoteHead) with(bg.getDrawable(0) as LayerDrawable) {
                    val backgroundDrawable = getDrawable(1)
                    val topDrawable = getDrawable(0)
                    topDrawable.alpha = 255
                    backgroundDrawable.alpha = 0
                    setDrawable(1, backgroundDrawable)
                    setDrawable(0, topDrawable)
                    bg.setDrawable(0, this)
                }
                this.state = if (state) ChordState.LATE_HIT else ChordState.HIT
                staticHitTopLayerNoteDrawable.state = this.state.value
                // Animated hits on note-head or compact views show layer 1 and tint layer 2, the
                // overlay and the guide paint with normalColor.
                if (animated && (useNoteHead || compact)) {
                    bg.getDrawable(1)?.apply { alpha = 255 }
                    val drawable = bg.getDrawable(2)
                    drawable.setTint(normalColor)
                    bg.setDrawable(2, drawable)
                    staticHitTopLayerNoteDrawable.setTint(normalColor)
                    guidePaint?.color = normalColor
                }
                textDrawn = true
                drawableStateChanged()
                postInvalidate()
            }
            invalidate()
        }
        if (animated)
            CommonUtils.animateScaleWithDefaults(this, 1.15f, 200L) {
                CommonUtils.animateScaleWithDefaults(this, 1f, 200L)
            }
    }

    /**
     * Starts the stem, note and overlay pulses together; every note slot must be filled, and the
     * pulse runs until showHit or detachment cancels it.
     */
    fun startHintAnimation() {
        stemView?.startNoteHint()
        noteViews.forEach {
            it!!.startHintAnimation()
        }
        noteHintAnimation.start()
    }

    /** Whether a hint was running when the view left the window, so it starts again on return. */
    private var hintPaused = false

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A hit while detached leaves the state other than NORMAL, so the hint does not restart.
        if (hintPaused && state == ChordState.NORMAL) startHintAnimation()
        hintPaused = false
    }

    override fun onDetachedFromWindow() {
        hintPaused = noteHintAnimator.isInitialized() && noteHintAnimation.isRunning
        if (hintPaused) {
            noteHintAnimation.cancel()
            stemView?.stopNoteHint()
            noteViews.forEach { it?.stopHintAnimations() }
        }
        super.onDetachedFromWindow()
    }

    /**
     * Paints in order: note views at their left plus translationX and top, then highlight bands,
     * the stem, tails and hit overlays, each later item over the earlier ones.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (i in noteViews.indices) {
            val childView = noteViews[i]
            if (childView != null) {
                val offsetX = childView.run {
                    left.toFloat() + translationX
                }
                val offsetY = childView.top.toFloat()
                canvas.save()
                canvas.translate(offsetX, offsetY)
                childView.draw(canvas)
                canvas.restore()
            }
        }
        if (hasHighlights) {
            for (rect in highlightRects) {
                val strokeWidth = strokePaint.strokeWidth
                canvas.drawRect(
                    rect.left - strokeWidth,
                    rect.top - strokeWidth,
                    rect.right + strokeWidth,
                    rect.bottom + strokeWidth,
                    strokePaint
                )
            }
        }
        stemView?.let {
            val offsetX = it.left.toFloat()
            val offsetY = it.top.toFloat()
            canvas.save()
            canvas.translate(offsetX, offsetY)
            it.draw(canvas)
            canvas.restore()
        }
        // Tails and overlays carry bounds in this view's coordinates, so they are drawn without
        // translation.
        eighthUpDrawable?.draw(canvas)
        sixteenthUpDrawable?.draw(canvas)
        eighthDownDrawable?.draw(canvas)
        sixteenthDownDrawable?.draw(canvas)
        if (state == ChordState.HIT || state == ChordState.MISS) {
            if (hitPlayed) {
                highlightedNoteViews.forEach {
                    it.staticHitTopLayerNoteDrawable.draw(canvas)
                }
            }
        }
    }

    /**
     * The chord setter lays out every piece itself, so doing nothing here keeps those positions
     * when addView requests a layout.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Do nothing
    }
}
