/*
 * Draws one measure of music notation on a five-line staff and places a child view for each chord
 * and rest. setParsedData stores the measure and fixes the vertical grid and, for scrolling views,
 * the time-to-pixel scale. onSizeChanged derives lineSpacing from the height, and onLayout places
 * the timeline; once a size exists, onLayout also computes stems, builds the child views and links
 * ties without painting. onDraw repeats the stem and tie passes with a canvas so that beams and
 * ties are painted, then adds ledger lines, dots, fingering digits and harmony labels. The stem
 * pass must fill stemValuesByChord before the views read it, and child views join the transition
 * sets only when isStatic is true.
 */
package app.staff

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import animation.TransitionListener
import app.core.DisplayUtils
import app.dispatch.ValueFactory
import app.dispatch3.DispatchRunnable
import logging.AppLogger
import androidx.transition.SidePropagation as ChangeBoundsTransition
import androidx.transition.Fade as FadeTransition
import androidx.transition.Slide as SlideTransition
import androidx.transition.TransitionSet
import app.util.CommonUtils
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.staff.BeamType
import com.galmefen.piano.keyboard.staff.NoteStyle
import com.galmefen.piano.keyboard.staff.NoteType
import com.galmefen.piano.keyboard.staff.StemType
import com.galmefen.piano.keyboard.staff.TieOrientation
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Children are only the StaffChordView and ChordImageView instances added by buildChordViews. Each
 * gets its bounds from a direct layout call, and this group never measures them.
 */
class StaffView(context: Context) : ViewGroup(context) {

    /**
     * Setting a style updates three flags from its numeric value: 2 sets the legacy flag, 3 or
     * more turns on full notation, and 5 or less marks standard notation. For example, value 4
     * gives full and standard notation, value 6 gives full notation only, and value 1 gives
     * standard notation only. The default assigned here does not run the setter; the init block
     * below reassigns noteStyle, which does.
     */
    var noteStyle: NoteStyle = NoteStyle.ALL_SIGNS
        set(style) {
            field = style
            val value = style.value
            isLegacyStyle = value == 2
            hasFullNotation = value >= 3
            isStandardNotation = value <= 5
        }

    private val isTablet: Boolean = DisplayUtils.isTablet(context)
    private val isWideScreen: Boolean = DisplayUtils.isWideScreen(context)
    /**
     * This is the screen width, not the view width; onLayout and onMeasure size the timeline frame
     * from it.
     */
    private val screenWidth: Int = DisplayUtils.getScreenSize(context).x
    /**
     * The long side divided by the short side, so the value is at least 1 in either orientation;
     * setParsedData compares it with 1.2 on tablets.
     */
    private val screenAspectRatio: Float

    init {
        val screenHeight = DisplayUtils.getScreenSize(context).y
        // Example: a 1080 by 1920 screen gives 1920 / 1080 ≈ 1.78.
        screenAspectRatio = max(screenWidth, screenHeight).toFloat() / min(screenWidth, screenHeight)
    }

    /**
     * Fills the band between the top and bottom staff lines, and only when the view is not static.
     */
    private val backgroundPaint = Paint().apply {
        color = context.getColor(R.color.staffview_background)
        style = Paint.Style.FILL
    }

    private val staffLinePaint: Paint = Paint().apply {
        color = context.getColor(R.color.staffview_note)
        style = Paint.Style.STROKE
        strokeWidth = context.resources.getDimension(R.dimen.staffview_stroke_width)
    }

    /**
     * Fills beams, dots and rest-free note parts; its stroke width also sizes ledger-line
     * highlights and the secondary beam offsets.
     */
    private val notePaint = Paint().apply {
        color = context.getColor(R.color.staffview_note)
        style = Paint.Style.FILL
        strokeWidth = context.resources.getDimension(R.dimen.staffview_stroke_width)
        isAntiAlias = true
    }

    /**
     * Created on first use by StaffResourceProvider with index 3 and cast to Paint.
     */
    private val tiePaint: Paint by lazy { StaffResourceProvider(this, 3).invoke() as Paint }

    /**
     * Copies notePaint's settings with a doubled stroke; onSizeChanged later replaces the width
     * with the stem dimension.
     */
    private val stemPaint = Paint(notePaint).apply {
        strokeWidth = notePaint.strokeWidth * 2
    }

    /**
     * Text and background paints for fingering and harmony labels. The alpha animators and
     * setParsedData change their alpha, so every label drawn with them fades together.
     */
    private val fingeringAndHarmonyTextPaint: Paint by lazy { StaffResourceProvider(this, 5).invoke() as Paint }
    private val harmonyBackgroundPaint: Paint by lazy { StaffResourceProvider(this, 6).invoke() as Paint }

    /**
     * Reused path objects: each beam or tie resets the path before rebuilding it, so one instance
     * serves every draw.
     */
    private val tiePath: Path by lazy { ValueFactory(5).invoke() as Path }
    private val beamPath: Path by lazy { ValueFactory(6).invoke() as Path }

    var staff: Int = 1
    /**
     * Set by setParsedData. It selects the top line offset, the line count and the sign deltas for
     * a single staff or a grand staff.
     */
    private var isSingleStaff: Boolean = true
    /**
     * Starts at 1 and is scaled in setParsedData by the shortest note length and the screen shape;
     * it is used only there to derive timeToScreenMultiplier.
     */
    private var timeToScreenNoteLengthFactor: Float = 1f
    /**
     * The noteStyle setter keeps these three flags in step with the style.
     */
    private var hasFullNotation: Boolean = true
    private var isLegacyStyle: Boolean = false
    private var isStandardNotation: Boolean = false

    // Open ties keyed by pitch: the starting note and its chord
    private val tieStarts: LinkedHashMap<Int, Pair<Note, NoteChord>> = LinkedHashMap()
    /**
     * Each chord's selection holds its own view. When the chord before it has tied notes, that
     * earlier chord's selection also gets this chord's view. Ledger lines are handed to every view
     * in a selection.
     */
    val chordViewsByChord: LinkedHashMap<NoteChord, NoteSelection> = LinkedHashMap()
    /**
     * Filled by calculateStem and read by chordViewTop, chordViewBottom and the chord views.
     * Chords with no stem never get an entry, so lookups fall back to 0.
     */
    private val stemValuesByChord: LinkedHashMap<NoteChord, StemValues> = LinkedHashMap()

    /**
     * Computed once at construction from the flag values held at that moment; later noteStyle
     * changes do not recompute it.
     */
    private val staffPadding: Int = if (isLegacyStyle || hasFullNotation) {
        resources.getDimensionPixelSize(
            if (isTablet) R.dimen.staffview_staff_padding_tablet else R.dimen.staffview_staff_padding_mobile
        )
    } else {
        0
    }

    /**
     * Folded into the note-length factor in setParsedData; for example, a factor of 2.8 × 0.1
     * gives 0.28.
     */
    private val timeScale: Float = 0.1f
    /**
     * The number of lineSpacing units the view height is divided into. setParsedData sets it to 20
     * or 64; the 30 here applies only if onSizeChanged runs first.
     */
    private var staffLineCount: Int = 30
    /**
     * Note-head width as a multiple of (staffHeight − staffPadding). With a 39 px base, a whole
     * note is 63.4 px wide and other notes are 48.75 px.
     */
    private val wholeNoteScale: Float = 1.625f
    private val otherNoteScale: Float = 1.25f

    /**
     * Horizontal room taken by one accidental sign. chordWidth adds it once or twice, and the tie,
     * beam, ledger and dot code shift by it.
     */
    private val alterMarkWidth = resources.getDimension(R.dimen.singleStaffNoteAlterMarkWidth)

    init {
        resources.getDimension(R.dimen.singleStaffNoteShift)
    }

    /**
     * Vertical deltas for each sign, passed to chord views. The sharp and natural values are vars
     * because setParsedData swaps them for grand-staff dimensions; the flat delta stays fixed.
     */
    private val flatSignDelta: Float = DisplayUtils.getDimensionValue(context, R.dimen.staffview_flatSignVerticalDelta)
    private var sharpSignDelta: Float = DisplayUtils.getDimensionValue(context, R.dimen.staffview_sharpSignVerticalDelta)
    private var naturalSignDelta: Float = DisplayUtils.getDimensionValue(context, R.dimen.staffview_naturalSignVerticalDelta)

    /**
     * Up and down tail drawables from StaffResourceProvider; they are passed on unchanged in each
     * StemTailInfo.
     */
    private val tail1Drawable: Drawable by lazy { StaffResourceProvider(this, 7).invoke() as Drawable }
    private val tail1DownDrawable: Drawable by lazy { StaffResourceProvider(this, 0).invoke() as Drawable }
    private val tail2Drawable: Drawable by lazy { StaffResourceProvider(this, 1).invoke() as Drawable }
    private val tail2DownDrawable: Drawable by lazy { StaffResourceProvider(this, 2).invoke() as Drawable }

    /**
     * Width of the box placed around a stem in calculateStem; the box is centred on the stem's x.
     */
    private val tailWidth: Int = resources.getDimensionPixelSize(R.dimen.staffview_stemRightTailWidth)
    private val tailHeight: Int = resources.getDimensionPixelSize(R.dimen.staffview_stemRightTailHeight)
    /**
     * The stem box is 4% longer than the stem, so a 180 px stem gets a 187 px box.
     */
    private val tailScale = 1.04f

    /**
     * These initializers read the lazy tail drawables, so the provider builds them during
     * construction rather than on first draw.
     */
    private val tail1Size = CommonUtils.getScaledDrawableSize(tail1Drawable, context)
    private val tail1DownSize = CommonUtils.getScaledDrawableSize(tail1DownDrawable, context)
    private val tail2Size = CommonUtils.getScaledDrawableSize(tail2Drawable, context)
    private val tail2DownSize = CommonUtils.getScaledDrawableSize(tail2DownDrawable, context)

    // Transitions
    val slideTransition = SlideTransition().apply {
        // Mode 2 is Visibility.MODE_OUT, so this slide runs on disappearing views toward the
        // bottom edge. The class target limits it to StaffView instances until
        // setupChordViewForTransitions adds chord views one by one.
        setMode(2)
        setSlideEdge(Gravity.BOTTOM)
        setDuration(300L)
        addTarget(StaffView::class.java)
    }
    /**
     * Mode 2 (MODE_OUT) fades disappearing views. Rest views are added as targets and chord views
     * are excluded.
     */
    val fadeInTransition = FadeTransition().apply {
        setMode(2)
        setDuration(300L)
    }
    /**
     * A mode 1 (MODE_IN) fade for appearing rest views; it is not part of either transition set.
     */
    private val fadeOutTransition = FadeTransition().apply {
        setMode(1)
        setDuration(300L)
    }

    /**
     * Animates the label paints' alpha from 0 to 255 over 300 ms and redraws on each frame. Static
     * views start at alpha 0 from setParsedData, so their labels stay hidden until the alpha is
     * raised.
     */
    private val alphaInAnimator = ValueAnimator.ofInt(0, 255).apply {
        duration = 300L
        addUpdateListener {
            fingeringAndHarmonyTextPaint.alpha = animatedValue as Int
            harmonyBackgroundPaint.alpha = animatedValue as Int
            invalidate()
        }
    }
    /**
     * The reverse of the fade-in: it takes the labels from alpha 255 to 0.
     */
    val alphaOutAnimator = ValueAnimator.ofInt(255, 0).apply {
        duration = 300L
        addUpdateListener {
            fingeringAndHarmonyTextPaint.alpha = animatedValue as Int
            harmonyBackgroundPaint.alpha = animatedValue as Int
            invalidate()
        }
    }

    /**
     * A mode 1 slide from the bottom for appearing views. Once added to entryTransitionSet, its
     * 200 ms is replaced by the set's 500 ms.
     */
    private val slideInTransition = SlideTransition().apply {
        setMode(1)
        setSlideEdge(Gravity.BOTTOM)
        setDuration(200L)
    }
    /**
     * A fade-in that starts after 90 ms and speeds up, so notes become visible late in the slide.
     */
    private val fadeInAccelerated = FadeTransition().apply {
        setMode(1)
        setDuration(200L)
        setStartDelay(90L)
        setInterpolator(AccelerateInterpolator())
    }
    /**
     * Ordering 0 is TransitionSet.ORDERING_TOGETHER, so the slide and the fade run at once. Each
     * runs over the set's 500 ms, because a set's duration is pushed to its children.
     */
    val entryTransitionSet = TransitionSet().apply {
        setOrdering(0)
        addTransition(slideInTransition)
        addTransition(fadeInAccelerated)
        setDuration(500L)
        // Side 5 is Gravity.RIGHT: start delays grow with distance from that side, at propagation
        // speed 0.5.
        setPropagation(ChangeBoundsTransition().apply { setPropagationSpeed(0.5f); setSide(5) })
        // The listener gets a lambda that calls StaffResourceProvider with index 4 on this view.
        addListener(TransitionListener({ StaffResourceProvider(this@StaffView, 4).invoke() }, 0))
    }
    /**
     * Exit set for disappearing views: both mode-2 fades and the slide run together over 300 ms,
     * which also replaces the 5 ms set on fadeInDecel.
     */
    val exitTransitionSet = TransitionSet().apply {
        val fadeInDecel = FadeTransition().apply {
            setMode(2)
            setDuration(5L)
            setInterpolator(DecelerateInterpolator())
        }
        addTransition(fadeInTransition)
        addTransition(fadeInDecel)
        addTransition(slideTransition)
        setOrdering(0)
        setDuration(300L)
        // Side 3 is Gravity.LEFT, the opposite side from the entry set.
        setPropagation(ChangeBoundsTransition().apply { setPropagationSpeed(0.5f); setSide(3) })
        addListener(StaffTransitionAction(this@StaffView, 0))
    }

    /**
     * Null until setParsedData. While it is null, onDraw draws nothing, onMeasure falls back to
     * the default and onLayout builds no views.
     */
    private var staffData: ParsedMeasure? = null
    /**
     * Static mode fits the whole measure into the screen width and starts the timeline at 15% of
     * the frame. It also hides labels at first and registers child views with the transitions.
     */
    var isStatic = false
    /**
     * The height divided by staffLineCount, set in onSizeChanged. Every vertical position is a
     * multiple of it, and a value of 0 blocks view building in onLayout.
     */
    private var lineSpacing: Int = 0
    /**
     * Equals 2 × lineSpacing − 1 plus staffPadding; subtracting staffPadding gives the note-head
     * base height.
     */
    private var staffHeight: Int = 0
    /**
     * Equals 6 × lineSpacing; this is the base stem length.
     */
    private var stemOffset: Int = 0
    private var viewWidth: Float = 0f
    /**
     * The x of the timeline in pixels, where startTime 0 lands before configShiftPx and the
     * note-head offset are applied.
     */
    private var timelineX: Int = 0
    /**
     * The tempo constant from the measure; it divides the configured shift.
     */
    private var tempoMultiplier: Float = 0f
    /**
     * The configured shift converted to pixels; it is added to every chordX and to the measured
     * content width.
     */
    private var configShiftPx: Float = 0f
    /**
     * Index of the top staff line in lineSpacing units: line n sits at (2n + staffTopLine) ×
     * lineSpacing.
     */
    private var staffTopLine: Int = 0
    /**
     * The two reference line positions, staffTopLine + 11 and staffTopLine + 9; verticalCPosition
     * picks one by clef.
     */
    private var bottomStaffPosition: Int = 0
    private var topStaffPosition: Int = 0

    /**
     * Left x of the staff on screen; onLayout subtracts it from the screen width to get the frame.
     */
    var staffStartX: Float = 0f
    /**
     * Pixels per time unit. setParsedData sets it for scrolling views and onLayout sets it for
     * static ones.
     */
    var timeToScreenMultiplier: Float = 0.1f

    /**
     * The getter scales the stored shift by 0.7 on wide screens, 1.84 on tablets and 1 otherwise;
     * for example, a stored 10 reads as 18.4 on a tablet that is not wide.
     */
    var configNotesPositionShift: Float = 0f
        get() = field * (if (isWideScreen) 0.7f else if (isTablet) 1.84f else 1.0f)

    init {
        // Reassigning noteStyle runs its setter, so the three notation flags follow the style;
        // NoteStyle.map[0] is used when present.
        noteStyle = NoteStyle.map[0] ?: noteStyle
        // A ViewGroup skips onDraw by default, and this turns drawing on. Turning clipping off
        // lets chord views and their stems extend outside their bounds and this view's padding.
        setWillNotDraw(false)
        setClipChildren(false)
        setClipToPadding(false)
    }

    /**
     * One fingering digit takes two line spacings, which is 40 px with a spacing of 20.
     */
    private val fingerDigitHeight: Float
        get() = lineSpacing * 2.0f
    /**
     * Two spacings above the top staff line; with the top line at 120 and a spacing of 20, this is
     * 80.
     */
    private val fingerNumbersYStartPosition: Float
        get() = staffLineY(0) - lineSpacing * 2

    private val harmonyBackgroundCornerRadius: Float
        get() = resources.getDimension(R.dimen.scroll_svg_control_chore_ellipse_radius)
    private val harmonyBackgroundPadding: Float
        get() = resources.getDimension(R.dimen.scroll_svg_control_chore_ellipse_padding)

    private val kWholeNotePaddingStart: Int
        get() = resources.getDimensionPixelSize(R.dimen.staffview_chord_padding_external_start)

    /**
     * Views join the transitions only in static mode.
     */
    private val shouldAnimateNotesEntryAndExit: Boolean
        get() = isStatic

    private val tieHeight: Int
        get() = resources.getDimensionPixelSize(R.dimen.staffview_tie_height)

    /**
     * Reference line position for noteY. A measure not in G clef uses bottomStaffPosition;
     * otherwise, including when there is no data, topStaffPosition is used. With staffTopLine 6
     * these are 17 and 15.
     */
    private val verticalCPosition: Int
        get() {
            val data = staffData
            if (data != null && !data.isGClef()) {
                return bottomStaffPosition
            }
            return topStaffPosition
        }

    /**
     * Chord views start hidden, are dropped from the entry set's targets and join the slide, while
     * the mode-2 fade skips them. A transition that has targets runs only on those targets.
     */
    private fun setupChordViewForTransitions(chordView: StaffChordView) {
        chordView.visibility = View.GONE
        entryTransitionSet.removeTarget(chordView)
        slideTransition.addTarget(chordView)
        fadeInTransition.excludeTarget(chordView, true)
    }

    /**
     * Rest views are kept out of both slides and the accelerated fade, so only the two fades
     * animate them.
     */
    private fun setupRestViewForTransitions(restView: ChordImageView) {
        slideInTransition.excludeTarget(restView, true)
        fadeInAccelerated.excludeTarget(restView, true)
        slideTransition.excludeTarget(restView, true)
        fadeOutTransition.addTarget(restView)
        fadeInTransition.addTarget(restView)
        restView.visibility = View.GONE
    }

    /**
     * Returns a vertical padding and a horizontal width for accidentals. The first value is a sign
     * delta times the sign width, with the delta chosen by priority: flat, then sharp, then
     * natural; buildChordViews passes it to chordViewTop and chordViewBottom. The second value is
     * the sign width, used as the left shift. Both are 0 without an accidental; for example, delta
     * 0.5 and width 20 give (10, 20).
     */
    fun alterSignOffsets(chord: NoteChord): Pair<Int, Int> {
        var alterMarkHeight = 0f
        if (chord.flatCount >= 1) {
            alterMarkHeight = flatSignDelta
        } else if (chord.sharpCount >= 1) {
            alterMarkHeight = sharpSignDelta
        } else if (chord.naturalCount >= 1) {
            alterMarkHeight = naturalSignDelta
        }
        val xPadding = if (chord.hasAlterSign) (alterMarkHeight * alterMarkWidth).toInt() else 0
        return Pair(xPadding, if (chord.hasAlterSign) alterMarkWidth.toInt() else 0)
    }

    /**
     * The bottom in pixels is the lowest note's y plus staffHeight plus offset, plus the stem box
     * height when the stem is not up. For example, reference 17, position 10, spacing 20,
     * staffHeight 39 and offset 0 give 179; a 187 px down-stem box brings it to 366.
     */
    fun chordViewBottom(chord: NoteChord, offset: Int): Int {
        val bottom = (verticalCPosition - (chord.lowestNote()?.linePosition ?: 0)) * lineSpacing + staffHeight + offset
        val stemValues = stemValuesByChord[chord]
        return (stemValues?.stemHeight ?: 0) * (if (chord.stemType != StemType.UP) 1 else 0) + bottom
    }

    /**
     * The left edge is chordX, moved right by the whole-note padding for whole notes in full
     * notation; otherwise it is moved left by offset to make room for the accidental.
     */
    fun chordViewLeft(chord: NoteChord, offset: Int): Int {
        var x = chordX(chord).toInt()
        x += if (hasFullNotation) {
            if (chord.type == NoteType.WHOLE) kWholeNotePaddingStart else -offset
        } else {
            -offset
        }

        return x
    }

    /**
     * The top edge is one pixel below the highest note's y, raised by offset. For up stems it is
     * also raised by the stem box height, so the view covers the stem.
     */
    fun chordViewTop(chord: NoteChord, offset: Int): Int {
        val top = (verticalCPosition - (chord.highestNote()?.linePosition ?: 0)) * lineSpacing + 1 - offset
        val stemValues = stemValuesByChord[chord]
        return (stemValues?.stemHeight ?: 0) * (if (chord.stemType == StemType.UP) -1 else 0) + top
    }

    /**
     * Width of a chord's view. It first scans the sorted notes for two notes one line position
     * apart; the first such note is marked isShifted and adds a head width. Accidentals add one
     * sign width, or two when more than one note is altered. In standard notation, unless
     * measuring for a beam, the width follows the duration: 480 × 0.25 − 16 = 104, plus 20 for one
     * accidental gives 124. Otherwise the width is the head width plus the accidental shift.
     */
    fun chordWidth(chord: NoteChord, forBeam: Boolean): Float {
        val sorted = chord.sortedNotes()
        var previousNoteVerticalPos = 100
        var hasTightNotes = false

        for (note in sorted) {
            // The offset is the same for every note in the loop, so it cancels in the difference;
            // only neighbouring linePosition values matter.
            val linePosition = if (StaffChordView.useUpperLayout) StaffChordView.upperLineOffset else StaffChordView.lowerLineOffset
            val currentVerticalPos = linePosition - note.linePosition
            // A difference of exactly 1 means an adjacent line and space. The scan stops at the
            // first such pair, so later pairs are not marked.
            if (abs(previousNoteVerticalPos - currentVerticalPos) == 1) {
                note.isShifted = true
                hasTightNotes = true
                break
            }
            previousNoteVerticalPos = currentVerticalPos
        }

        var xShift = 0f
        val hasAccidentals = chord.hasAlterSign
        if (hasAccidentals) {
            val alteredNotesCount = chord.flatCount + chord.sharpCount + chord.naturalCount
            when {
                // Two or more altered notes reserve two sign widths; one altered note reserves one
                // width.
                alteredNotesCount > 1 -> xShift = 2f * alterMarkWidth
                alteredNotesCount == 1 -> xShift = alterMarkWidth
            }
        }

        return if (isStandardNotation && !forBeam) {
            var x = chord.duration * timeToScreenMultiplier - 16
            if (chord.type == NoteType.WHOLE) {
                x -= kWholeNotePaddingStart
            }
            if (hasTightNotes) x += noteHeadWidth(chord)
            x += xShift
            // Static phone layouts shrink the width by 8%, so 124 becomes 114.08.
            if (isStatic && !isTablet) x *= 0.92f
            x
        } else {
            // Non-standard chords with a second get two head widths plus the shift, and down stems
            // add the shift once more.
            if (!isStandardNotation && hasTightNotes) {
                var x = noteHeadWidth(chord) * 2 + xShift
                if (chord.stemType == StemType.DOWN) {
                    x += xShift
                }
                x
            } else {
                xShift + noteHeadWidth(chord)
            }
        }
    }

    /**
     * The x of the chord's left edge: timeline plus configured shift plus startTime scaled to
     * pixels, minus the head size less 3. Example: timeline 150, shift 0 and startTime 960 × 0.25
     * = 240 give 390; a head of 39 × 1.25 = 48 after truncation subtracts 45, giving 345.
     */
    fun chordX(chord: NoteChord): Float {
        val isWhole = chord.type == NoteType.WHOLE && !isStandardNotation
        val noteHeight = ((staffHeight - staffPadding) * if (isWhole) wholeNoteScale else otherNoteScale).toInt()
        val baseX = timelineX + configShiftPx + (chord.startTime * timeToScreenMultiplier)
        return baseX - (noteHeight - 3)
    }

    /**
     * Down stems start from the highest note; all other stems start from the lowest.
     */
    fun stemStartY(chord: NoteChord): Int {
        val relevantNote = if (chord.stemType == StemType.DOWN) chord.highestNote() else chord.lowestNote()
        return noteY(relevantNote)
    }

    /**
     * Draws the chord's harmony text centred over the note head on a rounded background, and does
     * nothing when there is no harmony. baseY is the text baseline; the box runs from one text
     * size above it to one padding below it.
     */
    fun drawHarmony(canvas: Canvas, baseY: Float, chord: NoteChord) {
        val harmony = chord.harmony ?: return
        val baseX = chordX(chord) + (noteHeadWidth(chord) - fingeringAndHarmonyTextPaint.measureText(harmony)) / 2
        canvas.drawRoundRect(
            baseX - harmonyBackgroundPadding,
            baseY - fingeringAndHarmonyTextPaint.textSize,
            baseX + fingeringAndHarmonyTextPaint.measureText(harmony) + harmonyBackgroundPadding,
            baseY + harmonyBackgroundPadding,
            harmonyBackgroundCornerRadius,
            harmonyBackgroundCornerRadius,
            harmonyBackgroundPaint
        )
        canvas.drawText(harmony, baseX, baseY, fingeringAndHarmonyTextPaint)
    }

    /**
     * Computes one chord's stem, storing its box in stemValuesByChord and its end in
     * chord.stemEndY; a chord with no stem type gets no entry. Unbeamed stems use stemLength.
     * Beamed stems end on the beam line at beamY + 14 − (stemX − beamStartX) × slope.
     */
    fun calculateStem(
        chord: NoteChord,
        isBeamed: Boolean,
        beamY: Float,
        beamStartX: Float,
        slope: Float
    ) {
        if (chord.stemType == StemType.NONE) return

        val baseX = chordX(chord)
        // The +1 moves the start just below the note's y. For down stems, startY is replaced
        // further down, after the unbeamed end has been derived from this value.
        var startY = stemStartY(chord) * 1.0f + 1
        val stemX: Float
        val endY: Float

        if (chord.stemType == StemType.UP) {
            // Up stems sit on the head's right edge, half a stroke inward.
            stemX = noteHeadWidth(chord) + baseX - stemPaint.strokeWidth / 2
            endY = if (!isBeamed) {
                startY - stemLength(chord)
            } else {
                beamY + 14 - (stemX - beamStartX) * slope
            }
        } else {
            // A down stem in a chord that holds a stemless chord note and passes the step check
            // moves to the head's right edge minus one stroke. Otherwise it sits half a stroke
            // inside the left edge.
            val hasStepNote = chord.stemType == StemType.DOWN && chord.sortedNotes().size > 1 &&
                    chord.sortedNotes().any { it.isChordNote && it.stemType == StemType.NONE && CommonUtils.checkChordStep(chord) }
            val stemShift = if (hasStepNote) {
                noteHeadWidth(chord) - stemPaint.strokeWidth
            } else {
                stemPaint.strokeWidth / 2.0f
            }
            stemX = stemShift.toInt() + baseX

            // Down stems start at the lower side of the head: y plus the head height, half a
            // spacing up, less half a stroke.
            val downStartY = startY - lineSpacing * 0.5f + staffHeight - staffPadding - stemPaint.strokeWidth / 2
            endY = if (!isBeamed) {
                startY + staffHeight + stemLength(chord)
            } else {
                beamY + 14 - (stemX - beamStartX) * slope
            }
            startY = downStartY
        }

        chord.stemEndY = endY
        // Box geometry example: with length 180, the scaled length is 187 and stemBottomDelta is
        // 7. With tailWidth 30 and stem width 4, the box starts 13 px left of stemX and is 30 px
        // wide. It starts 7 px above endY and is 187 px high.
        val stemLen = abs(endY - startY)
        val scaledStemLen = (tailScale * stemLen).toInt()
        val stemWidth = stemPaint.strokeWidth.toInt()
        val stemRightWidth = ((tailWidth - stemWidth) / 2.0f).toInt()
        val stemBottomDelta = (scaledStemLen - stemLen).toInt()

        val left = stemX.toInt() - stemRightWidth
        val endYInt = endY.toInt()
        val top = endYInt - stemBottomDelta
        val right = left + tailWidth
        val bottom = endYInt + scaledStemLen - stemBottomDelta

        stemValuesByChord[chord] = StemValues(
            tailWidth,
            tailHeight,
            stemRightWidth,
            stemBottomDelta,
            left,
            top,
            right,
            bottom,
            bottom - top,
            stemWidth,
            isBeamed,
            StemTailInfo(
                tail1Size,
                tail1DownSize,
                tail2Size,
                tail2DownSize,
                tail1Drawable,
                tail1DownDrawable,
                tail2Drawable,
                tail2DownDrawable
            )
        )
    }

    /**
     * Head width from the head base height (staffHeight − staffPadding): whole notes in full
     * notation use 1.625 and all others use 1.25, so a 39 px base gives 63.4 or 48.75.
     */
    fun noteHeadWidth(chord: NoteChord): Float {
        val isWhole = hasFullNotation && chord.type == NoteType.WHOLE
        return (staffHeight - staffPadding) * if (isWhole) wholeNoteScale else otherNoteScale
    }

    /**
     * The top y of a note. Each line position is one lineSpacing, higher positions sit higher on
     * screen, and null counts as position 0. Example: reference 17, position 12 and spacing 20
     * give 100.
     */
    fun noteY(note: Note?): Int {
        return (verticalCPosition - (note?.linePosition ?: 0)) * lineSpacing
    }

    fun getStaffLineY(line: Int) = staffLineY(line)

    fun getChordX(chord: NoteChord) = chordX(chord)

    fun staffLineY(line: Int): Float {
        return (line * 2.0f + staffTopLine) * lineSpacing
    }

    /**
     * The base stemOffset, plus two spacings per extra note, plus one spacing per semitone beyond
     * 6 between the highest and lowest MIDI numbers. Example: spacing 20, stemOffset 120 and two
     * notes at 60 and 67 give 40 + (1 × 20 + 120) = 180.
     */
    fun stemLength(chord: NoteChord): Int {
        val chordLength = lineSpacing * 2 * (chord.notes.size - 1)
        val distance = (chord.highestNote()?.pitch?.midiNumber() ?: 0) - (chord.lowestNote()?.pitch?.midiNumber() ?: 0)
        val finalOffset = if (distance >= 7) (distance - 6) * lineSpacing + stemOffset else stemOffset
        return chordLength + finalOffset
    }

    /**
     * Computes the stems (and draws the beams when a canvas is given); the chord views read
     * the stem values, so this runs before buildChordViews.
     */
    private fun layoutStems(data: ParsedMeasure, canvas: Canvas?) {
        // Beams: collect chords from BEGIN to END, draw the main and secondary beams, then the stems
        if (hasFullNotation) {
            // Only full notation gets beams and stems; otherwise stemValuesByChord stays empty and
            // chord views get no stem boxes.
            val beamSource = data.chords
            if (beamSource != null) {
                // Holds the chords from a BEGIN to the next END, both included.
                val beamChords = ArrayList<NoteChord>()
                var capturing = false

                for (chord in beamSource) {
                    // A BEGIN restarts the group even if an earlier group never reached END;
                    // chords of such an unfinished group get no stems here.
                    if (chord.beamType == BeamType.BEGIN) {
                        beamChords.clear()
                        beamChords.add(chord)
                        capturing = true
                        continue
                    }

                    // Chords outside a group get an unbeamed stem right away.
                    if (!capturing) {
                        calculateStem(chord, false, 0f, 0f, 0f)
                        continue
                    }

                    beamChords.add(chord)
                    // Group members get their stems only once END is reached, all from the shared
                    // beam line.
                    if (chord.beamType != BeamType.END) continue

                    // A slope needs at least two chords with different start times; otherwise
                    // capturing ends and the group's chords get no stems.
                    if (beamChords.size >= 2) {
                        val first = beamChords.first()
                        val last = beamChords.last()
                        val diffX = (last.startTime - first.startTime) * timeToScreenMultiplier
                        if (diffX != 0f) {
                            // The slope is the rise from the first to the last stem start per
                            // pixel, with y flipped so that positive means rising; it is clamped
                            // to ±0.2. Example: starts at 300 and 260, 200 px apart, give 40 / 200
                            // = 0.2.
                            var slope = (stemStartY(last) - stemStartY(first)) * -1f / diffX
                            if (slope > 0.2f) slope = 0.2f
                            if (slope < -0.2f) slope = -0.2f

                            val firstTime = first.startTime
                            val lastTime = last.startTime
                            val firstX = chordX(first)
                            // The initial beam y sits above an up stem by the first chord's stem
                            // length, or below a down stem by that length less the 14 px beam
                            // thickness.
                            var beamY = if (first.stemType == StemType.UP) {
                                stemStartY(first) - stemLength(first)
                            } else {
                                stemStartY(first) + staffHeight + stemLength(first) - 14
                            }.toFloat()

                            for (beamChord in beamChords) {
                                // Where the beam line crosses this chord before this chord's
                                // corrections. Changes to beamY made in this loop carry over to
                                // the following chords.
                                val stemEndY = beamY - (chordX(beamChord) - firstX) * slope
                                var y = stemStartY(beamChord)

                                if (first.stemType == StemType.UP) {
                                    // Each extra beam raises the check point by 12 px, so stacked
                                    // beams keep room above the note.
                                    if (beamChord.secondaryBeamType != null) y -= 12
                                    if (beamChord.tertiaryBeamType != null) y -= 12

                                    val noteYf = y.toFloat()
                                    val delta = noteYf - stemEndY
                                    // Keeps at least 10% of the view height between note and beam;
                                    // for example, a height of 400 and a gap of 25 move the beam
                                    // up by 15.
                                    if (delta < height * 0.1f) {
                                        beamY -= height * 0.1f - delta
                                    }

                                    // A beam within half of stemOffset of the note moves up by
                                    // that half.
                                    val offset = (stemOffset / 2).toFloat()
                                    if (abs(beamY - noteYf) < offset) {
                                        beamY -= offset
                                    }

                                    val lastBeamY = beamY - (lastTime - firstTime) * timeToScreenMultiplier * slope
                                    // A beam reaching the fingering band, which starts one spacing
                                    // above the digit start, is pushed back down by 28 px.
                                    val fingeringLimit = fingerNumbersYStartPosition - lineSpacing
                                    if (beamY <= fingeringLimit || lastBeamY <= fingeringLimit) {
                                        beamY += 28f
                                    }
                                } else {
                                    if (beamChord.secondaryBeamType != null) y += 12
                                    if (beamChord.tertiaryBeamType != null) y += 12

                                    val noteYf = y.toFloat()
                                    if (stemEndY - noteYf < height * 0.1f) {
                                        beamY += height * 0.1f - (noteYf - stemEndY)
                                    }

                                    val offset = (stemOffset / 2).toFloat()
                                    if (abs(beamY - noteYf) < offset) {
                                        beamY += offset
                                    }

                                    // The lowest allowed beam y, two spacings above the bottom of
                                    // the grid. Crossing it lifts the beam by 14 px per beam,
                                    // counting 1 to 3 beams.
                                    val staffLimit = ((staffLineCount - 2) * lineSpacing).toFloat()
                                    val lastBeamY = beamY - (lastTime - firstTime) * timeToScreenMultiplier * slope
                                    if (beamY >= staffLimit || lastBeamY >= staffLimit) {
                                        val beamCount = if (beamChord.tertiaryBeamType == null) {
                                            if (beamChord.secondaryBeamType != null) 2 else 1
                                        } else {
                                            3
                                        }
                                        beamY -= beamCount * 14
                                    }
                                }

                                // A provisional value; calculateStem below overwrites stemEndY for
                                // every stemmed chord in the group.
                                beamChord.stemEndY = stemEndY
                            }

                            // For up stems, the beam ends move to the stem side and then back by
                            // the accidental width.
                            val startOffset = if (first.hasAlterSign) alterMarkWidth.toInt() else 0
                            val endOffset = if (last.hasAlterSign) alterMarkWidth.toInt() else 0
                            var startX = chordX(first)
                            val timeDiff = (lastTime - firstTime).toFloat()
                            // The right end spans the time between the first and last chords plus
                            // one stroke, and endY follows the slope.
                            var endX = stemPaint.strokeWidth + (timeToScreenMultiplier * timeDiff + startX)
                            val endY = beamY - timeDiff * timeToScreenMultiplier * slope

                            if (first.stemType == StemType.UP) {
                                startX += chordWidth(first, true) - stemPaint.strokeWidth - startOffset
                                endX += chordWidth(last, true) - stemPaint.strokeWidth - endOffset
                            }

                            // Builds a 14 px thick parallelogram; with no canvas the path is built
                            // but not drawn.
                            beamPath.run {
                                reset()
                                moveTo(startX, beamY)
                                lineTo(endX, endY)
                                lineTo(endX, endY + 14f)
                                lineTo(startX, beamY + 14f)
                                close()
                            }
                            canvas?.drawPath(beamPath, notePaint)

                            // Secondary beams run from a chord marked BEGIN to the next chord
                            // marked END, and an END without an earlier BEGIN is logged. beamStart
                            // is not cleared, so a later END reuses the same start.
                            var beamStart: NoteChord? = null
                            var beginFound = false
                            for (beamNote in beamChords) {
                                val secondaryBeam = beamNote.secondaryBeamType
                                if (secondaryBeam == BeamType.BEGIN) {
                                    beamStart = beamNote
                                    beginFound = true
                                    continue
                                }
                                if (secondaryBeam == BeamType.END) {
                                    val start = beamStart
                                    if (beginFound && start != null) {
                                        var x1 = chordX(start)
                                        val y1 = beamY - (x1 - startX) * slope
                                        var x2 = chordX(beamNote)
                                        val y2 = beamY - (x2 - startX) * slope

                                        // The secondary beam's offset from the main beam depends
                                        // on slope direction and device: 12 when rising; 24 on
                                        // phones or 36 − 2 × stroke on tablets when falling; 30 −
                                        // 2 × stroke when flat.
                                        val beamThickness = when {
                                            slope > 0f -> 12
                                            slope < 0f -> (if (isTablet) 3 else 2) * 12 - (if (isTablet) notePaint.strokeWidth.toInt() * 2 else 0)
                                            else -> 30 - notePaint.strokeWidth.toInt() * 2
                                        }

                                        val beamEndY1: Float
                                        val beamEndY2: Float
                                        if (start.stemType == StemType.UP) {
                                            x1 += chordWidth(start, false) - stemPaint.strokeWidth
                                            x2 += chordWidth(beamNote, false) - stemPaint.strokeWidth
                                            beamEndY1 = y1 + beamThickness
                                            beamEndY2 = y2 + beamThickness
                                        } else {
                                            // Down-stem secondary beams sit 18 px above the main
                                            // beam line at each end.
                                            beamEndY1 = y1 - 18f
                                            beamEndY2 = y2 - 18f
                                        }

                                        beamPath.run {
                                            reset()
                                            moveTo(x1, beamEndY1)
                                            lineTo(x2, beamEndY2)
                                            lineTo(x2, beamEndY2 + 14f)
                                            lineTo(x1, beamEndY1 + 14f)
                                            close()
                                        }
                                        canvas?.drawPath(beamPath, notePaint)
                                    } else {
                                        AppLogger.warn("Beam end w/o start")
                                    }
                                }
                            }

                            // The group's stems are computed last, from the final beamY and the
                            // possibly shifted startX.
                            for (beamNote in beamChords) {
                                calculateStem(beamNote, true, beamY, startX, slope)
                            }
                        }
                    }

                    capturing = false
                }
            }
        }

    }

    /**
     * Builds the chord and rest views once; onLayout calls it as well, so the views exist
     * (and take hits) before anything is drawn.
     */
    private fun buildChordViews() {
        // Views are created only while the group has no children, so repeated calls from onDraw
        // and onLayout add nothing, and positions stay as set by the first build.
        val chordViewCount = childCount
        if (chordViewCount == 0) {
            val viewChords = staffData!!.chords
            if (viewChords != null) {
                var lastChord: NoteChord? = null
                for (chord in viewChords) {
                    if (chord.isRest) {
                        // Rests get views only in full notation.
                        if (!hasFullNotation) {
                            continue
                        }
                        val view = ChordImageView(context)
                        view.setChord(chord)
                        var x = chordX(chord).toInt()
                        val top: Int
                        val bottom: Int
                        when (chord.type) {
                            NoteType.WHOLE -> {
                                // A whole rest moves right by half its duration in pixels less two
                                // spacings: 1920 × 0.25 / 2 − 40 = 200.
                                x += (chord.duration / 2f * timeToScreenMultiplier - lineSpacing * 2).toInt()
                                top = staffLineY(1).toInt()
                                bottom = lineSpacing + top
                            }
                            NoteType.HALF -> {
                                bottom = staffLineY(2).toInt()
                                top = bottom - lineSpacing
                            }
                            else -> {
                                val y = staffLineY(2).toInt()
                                top = y - lineSpacing * 4
                                bottom = lineSpacing * 8 + top
                            }
                        }
                        view.layout(x, top, lineSpacing * 4 + x, bottom)
                        addView(view)
                        if (shouldAnimateNotesEntryAndExit) {
                            setupRestViewForTransitions(view)
                        }
                        continue
                    }

                    // The first value pads the top and bottom; the second shifts the left edge and
                    // widens the view.
                    val (offsetX, alphaOffset) = alterSignOffsets(chord)
                    val currentChordView = StaffChordView(context, noteStyle.value, isStatic)
                    // These static StaffChordView settings are written before chordWidth runs
                    // below, which reads them.
                    StaffChordView.useUpperLayout = staffData!!.isGClef()
                    StaffChordView.upperLineOffset = topStaffPosition
                    StaffChordView.lowerLineOffset = bottomStaffPosition
                    currentChordView.notesVerticalDistance = lineSpacing
                    currentChordView.alterSignVerticalDeltaFlat = flatSignDelta
                    currentChordView.alterSignVerticalDeltaSharp = sharpSignDelta
                    currentChordView.alterSignVerticalDeltaNatural = naturalSignDelta
                    currentChordView.noteHeight = staffHeight - staffPadding
                    currentChordView.noteHeadWidth = noteHeadWidth(chord).toInt()
                    currentChordView.alterSignWidth = alterMarkWidth
                    currentChordView.stemValuesInfo = stemValuesByChord[chord]

                    // The right edge is left + width + the accidental width, so an accidental
                    // widens the view beyond chordWidth.
                    val w = chordWidth(chord, false).toInt()
                    val l = chordViewLeft(chord, alphaOffset)
                    val r = chordWidth(chord, false).toInt() + l + alphaOffset
                    val t = chordViewTop(chord, offsetX)
                    val b = chordViewBottom(chord, offsetX)

                    currentChordView.noteWidth = w
                    currentChordView.layout(l, t, r, b)
                    currentChordView.chord = chord

                    if (shouldAnimateNotesEntryAndExit) {
                        setupChordViewForTransitions(currentChordView)
                    }

                    // A new selection replaces any earlier one for this chord; the previous tied
                    // chord's selection then also gets this view.
                    this.chordViewsByChord[chord] = NoteSelection().apply {
                        items = mutableSetOf(currentChordView)
                    }
                    val previous = lastChord
                    if (previous != null) {
                        this.chordViewsByChord[previous]?.items?.add(currentChordView)
                    }

                    addView(currentChordView)
                    if (shouldAnimateNotesEntryAndExit) {
                        // Posted so that it runs after this pass, once the view is attached.
                        post(DispatchRunnable(5, this, currentChordView))
                    }

                    // Only a chord with tied notes passes its selection on to the next chord.
                    lastChord = if (chord.tiedNotes().isEmpty()) null else chord
                }
            }
        }

    }

    /**
     * Links each tied note to the note its tie ends on (the matcher scores tied chords by it)
     * and draws the ties when a canvas is given.
     */
    private fun linkTies(canvas: Canvas?) {
        // Ties: a note with a tie orientation opens a tie on its pitch, the next note of that pitch closes it
        val tieChords = staffData!!.chords
        if (tieChords != null) {
            // tieStarts is a field and is cleared here, so a tie still open at the end of one
            // draw does not stay open into the next. Closing is checked before opening, so one note can
            // end a tie and start another on the same pitch.
            tieStarts.clear()
            chordLoop@ for (chord in tieChords) {
                for (note in chord.notes) {
                    // The open tie is looked up by this note's MIDI number.
                    val tieStarter = tieStarts[note.pitch.midiNumber()]?.first
                    val currentPitch = note.pitch

                    if (tieStarter != null) {
                        // A STEM or missing orientation resolves from the closing chord's stem:
                        // down stems tie over, all others tie under.
                        var tieOrientation = tieStarter.tieOrientation ?: TieOrientation.STEM
                        if (tieOrientation == TieOrientation.STEM) {
                            tieOrientation = if (chord.stemType == StemType.DOWN) TieOrientation.OVER else TieOrientation.UNDER
                        }

                        // Links the starting note to this closing note.
                        tieStarter.tieEnd = note
                        val singleNote = chord.notes.size == 1

                        val startChord = tieStarts[currentPitch.midiNumber()]?.second

                        val accidentalShift = if (chord.hasAlterSign) alterMarkWidth.toInt() else 0
                        // The curve starts at the closing chord's left edge, plus half a head for
                        // single notes; its other end lies on the starting chord.
                        val startX = chordViewLeft(chord, accidentalShift).toFloat() + noteHeadWidth(chord) * if (singleNote) 0.5f else 0f

                        // For single notes, under ties start at the view bottom, because the half
                        // spacing added and removed cancels, and over ties start half a spacing
                        // above the top. Chord notes start 0.3 staff heights below the starting
                        // note's y.
                        val startY = if (singleNote) {
                            if (tieOrientation == TieOrientation.UNDER) {
                                (chordViewBottom(chord, 0) + lineSpacing * 0.5f)
                            } else {
                                (chordViewTop(chord, 0).toFloat())
                            } - lineSpacing * 0.5f
                        } else {
                            (noteY(tieStarter) + staffHeight * 0.3f)
                        }

                        if (startChord == null) {
                            break@chordLoop
                        }

                        // The far end is the starting chord's left edge plus its width and the
                        // closing chord's accidental width, less half a head for single notes.
                        val endX = chordViewLeft(startChord, accidentalShift) + chordWidth(startChord, false).toInt() + accidentalShift -
                                noteHeadWidth(startChord) * if (singleNote) 0.5f else 0f

                        val middleX = (endX - startX) * 0.5f + startX
                        // OVER bulges upward (−1); the other orientations bulge downward.
                        val tieDirection = if (tieOrientation == TieOrientation.OVER) -1 else 1
                        val middlePoint = PointF(middleX, tieHeight * tieDirection + startY)

                        tiePath.apply {
                            reset()
                            moveTo(startX, startY)
                            // Two cubics sharing their ends form a crescent: out through the
                            // middle point, then back through a point tieHeight / 3 further down,
                            // which gives the tie its thickness.
                            cubicTo(startX, startY, middlePoint.x, middlePoint.y, endX, startY)
                            cubicTo(endX, startY, middlePoint.x, tieHeight / 3f + middlePoint.y, startX, startY)
                            close()
                        }

                        canvas?.drawPath(tiePath, tiePaint)
                        // Closing first and opening afterwards lets this same note start a new
                        // tie.
                        tieStarts.remove(currentPitch.midiNumber())
                    }
                    if (note.tieOrientation != null) {
                        tieStarts[currentPitch.midiNumber()] = Pair(note, chord)
                    }
                }
            }
        }

    }

    override fun onDraw(canvas: Canvas) {
        // Nothing is drawn before setParsedData.
        val data = staffData ?: return

        if (!isStatic) {
            val top = staffLineY(0)
            val bottom = staffLineY(4)
            canvas.drawRect(RectF(0f, top, width.toFloat(), bottom), this.backgroundPaint)
        }

        repeat(5) { line ->
            val y = staffLineY(line)
            canvas.drawLine(0f, y, width.toFloat(), y, staffLinePaint)
        }

        // Stems and beams are recomputed on every draw, while the chord views keep the positions
        // from their first build.
        layoutStems(data, canvas)
        buildChordViews()

        linkTies(canvas)

        // Ledger lines above and below the staff
        if (hasFullNotation) {
            // Ledger lines are not drawn here. For notes beyond the staff, each line's y and width
            // are handed to every view in the chord's selection.
            val ledgerChords = staffData!!.chords
            if (ledgerChords != null) {
                for (chord in ledgerChords) {
                    if (chord.isRest) continue

                    val headWidth = noteHeadWidth(chord)
                    val overhang = headWidth * 0.2f
                    // Non-down stems with accidentals shift right by one sign width.
                    val bottomOffset = if (chord.hasAlterSign && chord.stemType != StemType.DOWN) alterMarkWidth.toInt() else 0

                    for (note in chord.notes) {
                        val y = noteY(note)
                        val baseX = chordX(chord) + bottomOffset
                        // Whole notes in full notation start after their padding. Down-stem chords
                        // holding a stemless chord note and a second start one head width to the
                        // right, and the second's note is marked isShifted.
                        val padding = if (hasFullNotation && chord.type == NoteType.WHOLE) {
                            kWholeNotePaddingStart
                        } else if (chord.stemType == StemType.DOWN && chord.sortedNotes().size > 1 &&
                            chord.sortedNotes().any { it.isChordNote && it.stemType == StemType.NONE }
                        ) {
                            var last = 100
                            var found = 0
                            run loop@{
                                chord.sortedNotes().forEach { item ->
                                    val linePos = if (StaffChordView.useUpperLayout) StaffChordView.upperLineOffset else StaffChordView.lowerLineOffset
                                    val curr = linePos - item.linePosition
                                    if (abs(last - curr) == 1) {
                                        item.isShifted = true
                                        found = headWidth.toInt()
                                        return@loop
                                    }
                                    last = curr
                                }
                            }
                            found
                        } else {
                            0
                        }
                        val leftX = baseX + padding

                        val noteYf = y.toFloat()
                        val distance = noteYf - staffLineY(0)
                        val lineSpacingFloat = lineSpacing.toFloat()
                        val lastLineY = (if (distance % (lineSpacingFloat * 2.0f) == 0f) 2f else 1f) * lineSpacingFloat + noteYf

                        if (noteYf >= staffLineY(4) + lineSpacing) {
                            var lineY = staffLineY(4) + lineSpacing * 2
                            while (lineY <= lastLineY) {
                                // This reduces to headWidth + 2 × overhang: 48.75 + 19.5 = 68.25.
                                val lineWidth = leftX + headWidth + overhang - (leftX - overhang)
                                chordViewsByChord[chord]?.items?.forEach { chordView ->
                                    chordView.addNoteHighlight(note, overhang, lineY, lineWidth, notePaint.strokeWidth)
                                }
                                lineY += (lineSpacing * 2).toFloat()
                            }
                        } else if (noteYf < staffLineY(0) - lineSpacing * 2) {
                            var lineY = staffLineY(0) - lineSpacing * 2
                            while (lineY >= lastLineY) {
                                val lineWidth = leftX + headWidth + overhang - (leftX - overhang)
                                chordViewsByChord[chord]?.items?.forEach { chordView ->
                                    chordView.addNoteHighlight(note, overhang, lineY, lineWidth, notePaint.strokeWidth)
                                }
                                lineY -= (lineSpacing * 2).toFloat()
                            }
                        }
                    }
                }
            }
        }

        // Dots of dotted notes
        if (hasFullNotation) {
            val dotChords = staffData?.chords
            if (dotChords != null) {
                // One dot per dotted note: 1.5 × (view width less the note's accidental width)
                // right of chordX, 12 px below the note's y, with radius 6.
                dotChords.filter { it.isDotted() }.forEach { chord ->
                    chord.notes.filter { it.isDotted }.forEach { note ->
                        val shift = if (note.hasAlterSign) alterMarkWidth else 0f
                        val x = chordX(chord)
                        canvas.drawCircle((chordWidth(chord, false) - shift) * 1.5f + x, 2 * 6.0f + noteY(note), 6.0f, notePaint)
                    }
                }
            }
        }

        // Fingering digits and harmony labels above the staff
        val fingeringChords = staffData?.chords
        if (fingeringChords != null) {
            val withFingeringOrHarmony = fingeringChords.filter { it.fingerings.isNotEmpty() || it.harmony != null }
            // The digit width is measured once and used to centre every digit over the head.
            val digitWidth = fingeringAndHarmonyTextPaint.measureText("3")
            for (chord in withFingeringOrHarmony) {
                // One spacing below the chord view's top; the labels must stay above this limit.
                val chordTop = chordViewTop(chord, alterSignOffsets(chord).first) + lineSpacing

                if (chord.fingerings.isNotEmpty()) {
                    val baseX = (noteHeadWidth(chord) - digitWidth) / 2 + chordX(chord)
                    val chordCy = chord.stemEndY
                    val size = chord.fingerings.size
                    // The y reached by the last digit; with two digits, start 80 and spacing 20,
                    // this is 2 × 40 + 80 − 20 = 140.
                    val lowestDigitY = size * fingerDigitHeight + fingerNumbersYStartPosition - lineSpacing
                    val shiftWidth = noteHeadWidth(chord) * (if (chord.isDotted()) 1.5f else 1.0f)

                    var cx: Float
                    // When the digits would reach the chord, they move right by one head width
                    // (1.5 for dotted chords). Unbeamed up eighths move a further quarter, and
                    // chords with extra width a further full head.
                    if (size > 0 && lowestDigitY >= chordTop) {
                        cx = baseX + shiftWidth
                        if (chord.type == NoteType.EIGHTH && chord.beamType == null && chord.stemType == StemType.UP) {
                            cx += shiftWidth * 0.25f
                        }
                        if (chord.hasExtraWidth()) {
                            cx += shiftWidth
                        }
                    } else {
                        cx = baseX
                    }
                    val notShifted = cx == baseX

                    var yShift = 0f
                    // For up stems inside a beam (CONTINUE or END) whose stem end is at or above
                    // the digits, the digits are raised step by step by the gap, plus a quarter
                    // spacing for CONTINUE, until the stem end lies below them.
                    while (size > 0 && chord.stemType == StemType.UP) {
                        val beamType = chord.beamType
                        if (beamType != BeamType.CONTINUE && beamType != BeamType.END || !(chordCy <= lowestDigitY + yShift)) {
                            break
                        }
                        yShift -= abs((if (beamType == BeamType.CONTINUE) lineSpacing * 0.25f else 0f) + lowestDigitY - chordCy)
                    }

                    chord.fingerings.forEachIndexed { index, valueFingering ->
                        val numberY = lineSpacing * 0.25f
                        // Digits stack downward from the start y by digit height, lifted by yShift
                        // and a quarter spacing.
                        val digitY = index * fingerDigitHeight + (fingerNumbersYStartPosition + yShift) - numberY
                        // Harmony goes at the digit start when the digits moved right, and
                        // otherwise one digit height above the first digit; if it still reaches
                        // the chord, it moves up one more height.
                        var harmonyY = if (!notShifted) fingerNumbersYStartPosition else digitY - fingerDigitHeight

                        canvas.drawText(valueFingering.toString(), cx, digitY, fingeringAndHarmonyTextPaint)

                        if (index == 0 && chord.harmony != null) {
                            if (harmonyY >= chordTop) {
                                harmonyY -= fingerDigitHeight
                            }
                            drawHarmony(canvas, harmonyY, chord)
                        }
                    }
                    continue
                }

                if (chord.harmony != null) {
                    // Harmony without digits starts one spacing above the digit start. It steps up
                    // by digit height less one spacing until its box, text height plus both
                    // paddings, clears the chord top.
                    var cy = fingerNumbersYStartPosition - lineSpacing
                    val textDigitMeasure = harmonyBackgroundPadding * 2 + fingerDigitHeight
                    while (cy + textDigitMeasure >= chordTop) {
                        cy -= fingerDigitHeight - lineSpacing
                    }
                    drawHarmony(canvas, cy, chord)
                }
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // The frame is the screen width minus staffStartX, not this view's width. For example,
        // 1080 − 80 = 1000 puts the timeline at 150 when static and 340 otherwise.
        val frameSize = screenWidth - staffStartX
        viewWidth = frameSize
        timelineX = ((if (isStatic) 0.15f else 0.34f) * frameSize).toInt()
        AppLogger.debug(
            "staffview timeline x position: $timelineX viewFramseSize: $frameSize absX of timeline: " +
                    "${app.util.ViewUtils.screenLeft(this) + timelineX}"
        )
        if (isStatic) {
            val data = staffData
            if (data != null) {
                // Static views spread the whole measure between the timeline and 100 px before the
                // frame end: (1000 − 150 − 100) / 3000 = 0.25 px per unit.
                timeToScreenMultiplier = (viewWidth - timelineX - 100) / data.duration
                val scaledConfigShift = configNotesPositionShift / tempoMultiplier * timeToScreenMultiplier
                // A zero tempoMultiplier gives an infinite or NaN shift, which becomes 0.
                configShiftPx = if (!scaledConfigShift.isFinite()) 0.0f else scaledConfigShift
            }
        }
        val data = staffData
        // Builds the views here so they exist before drawing. This needs data, no children yet and
        // a measured size (lineSpacing > 0); passing no canvas computes the geometry without
        // painting.
        if (data != null && childCount == 0 && lineSpacing > 0) {
            layoutStems(data, null)
            buildChordViews()
            linkTies(null)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val data = staffData
        if (data == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        // The content runs from 0 to the end of the measure: duration × multiplier + timeline +
        // shift, for example 3000 × 0.25 + 150 = 900.
        val contentWidth = (data.duration * timeToScreenMultiplier + (timelineX + configShiftPx)).toInt()
        val freeSpaceWidth = screenWidth - contentWidth

        // Static views add the free space back, so their width is exactly screenWidth. Scrolling
        // views are as wide as their content, which can exceed the screen.
        setMeasuredDimension(
            if (isStatic) contentWidth + freeSpaceWidth else contentWidth,
            View.getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Uses integer division: a height of 400 over 20 units gives spacing 20, staff height 39 +
        // staffPadding and stemOffset 120. The fingering text size is 95% of two spacings, which
        // is 38 px.
        val spacing = h / staffLineCount
        lineSpacing = spacing
        staffHeight = spacing * 2 - 1 + staffPadding
        stemOffset = spacing * 6

        // The stem dimension replaces the doubled note stroke set at construction.
        stemPaint.strokeWidth = context.resources.getDimension(R.dimen.staffview_stem_width)
        fingeringAndHarmonyTextPaint.textSize = lineSpacing * 2.0f * 0.95f
    }

    /**
     * Stores the measure and sets the vertical grid and, for scrolling views, the horizontal
     * scale. Existing child views are not removed, so buildChordViews keeps any views it has
     * already built.
     */
    fun setParsedData(parsedData: ParsedMeasure, isSingleStaff: Boolean) {
        staffData = parsedData
        this.isSingleStaff = isSingleStaff

        AppLogger.debug("isTablet: $isTablet")
        val singleStaff = this.isSingleStaff
        val topLine = if (singleStaff && isTablet) 28 else 6
        val lineCount = topLine + 8 + (if (!singleStaff || !isTablet) 6 else 28)
        AppLogger.debug("isSingleStaff: $singleStaff")

        staffTopLine = topLine
        staffLineCount = lineCount
        topStaffPosition = topLine + 9
        bottomStaffPosition = topLine + 11

        val data = staffData!!
        // Only scrolling views get their scale here; onLayout sets it for static views.
        if (!isStatic) {
            tempoMultiplier = data.tempoTimeMultiplierConstant
            AppLogger.debug("tempoTimeMultiplierConstant: $tempoMultiplier")
            val shortestNote = data.shortestNoteLength
            // Short notes widen the spacing. A shortest note of 0.0625 or less uses 4.0 on
            // non-wide tablets and 1.8 otherwise; 0.125 or less uses 2.8 or 1.4. Longer notes keep
            // the current factor.
            if (shortestNote <= 0.0625f) {
                timeToScreenNoteLengthFactor = if (!isWideScreen && isTablet) 4.0f else 1.8f
            } else if (shortestNote <= 0.125f) {
                timeToScreenNoteLengthFactor = if (!isWideScreen && isTablet) 2.8f else 1.4f
            }

            AppLogger.debug("screen aspect ratio: $screenAspectRatio")
            // Tablets scale by 1.2 × 1.3 = 1.56 for near-square screens (ratio ≤ 1.2) and by 1.84
            // × 1.3 = 2.392 otherwise. Phones scale by screen width over 667, for example 1334 /
            // 667 = 2.
            timeToScreenNoteLengthFactor *= if (isTablet) {
                (if (screenAspectRatio <= 1.2) 1.2f else 1.84f) * 1.3f
            } else {
                screenWidth / 667.0f
            }
            AppLogger.debug("timeToScreenNoteLengthFactor: $timeToScreenNoteLengthFactor")

            val factor = timeToScreenNoteLengthFactor * timeScale
            // Pixels per time unit are 480 / divisions × factor. Starting from 1, a shortest note
            // of 0.1 on a 1334 px phone gives 1.4 × 2 × 0.1 = 0.28, and with 480 divisions the
            // multiplier is 0.28.
            timeToScreenMultiplier = 480.0f / data.divisions * factor
            val scaledConfigShift = configNotesPositionShift / tempoMultiplier * timeToScreenMultiplier
            // A zero tempoMultiplier makes the shift infinite, and that case becomes 0.
            configShiftPx = if (scaledConfigShift.isInfinite()) 0.0f else scaledConfigShift
        }
        // Grand staffs use their own natural and sharp deltas; the flat delta is left unchanged.
        naturalSignDelta = DisplayUtils.getDimensionValue(
            context,
            if (this.isSingleStaff) R.dimen.staffview_naturalSignVerticalDelta else R.dimen.staffview_grandStaffTopNaturalSignVerticalDelta
        )
        sharpSignDelta = DisplayUtils.getDimensionValue(
            context,
            if (this.isSingleStaff) R.dimen.staffview_sharpSignVerticalDelta else R.dimen.staffview_grandStaffTopSharpSignVerticalDelta
        )

        // Static views hide the labels until the paint alpha is raised again, as the alpha
        // animators do.
        if (isStatic) {
            fingeringAndHarmonyTextPaint.alpha = 0
            harmonyBackgroundPaint.alpha = 0
        }

        // postInvalidate allows this call from any thread.
        postInvalidate()
    }

    /**
     * Redraws the staff once the entry transition has moved the chord views in, so ties and
     * ledger lines are drawn over their final places.
     */
    fun requestChordsOverlapUpdate() {
        invalidate()
    }
}
