/*
 * Renders one staff note as a view whose background is a three-layer drawable that setNote
 * rebuilds, with the pitch name drawn on top. Layer 0 carries the accidental sign or bubble, layer
 * 1 a hint that starts fully transparent, and layer 2 is tinted by state; the constructor's type
 * decides which layers are hidden. The chord state is merged into the drawable state, so tint
 * lists recolor the active layer, and lazily built animators pulse the hint. setNote must run
 * before drawing, state refreshes or hint calls, because note and bg are only assigned there.
 */
package app.staff

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.View
import app.core.getDimen
import app.core.isTablet
import app.core.isXLargeTablet
import logging.AppLogger
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.staff.ChordState
import com.galmefen.piano.keyboard.staff.NoteType
import com.galmefen.piano.keyboard.staff.StemType

class NoteView(context: Context, type: Int) : View(context, null, type) {
    /**
     * The inset is the dimension scaled by screen class, with extra-large tablets checked first: a
     * 10px inset becomes 13.3px there, 20px on other tablets and 10px elsewhere.
     */
    private val textInset =
        context.resources.getDimensionPixelSize(R.dimen.note_view_text_inset_size) *
            context.let {
                val tablet = it.isTablet()
                val xLargeTablet = it.isXLargeTablet()
                when {
                    xLargeTablet -> 1.33f
                    tablet -> 2.0f
                    else -> 1.0f
                }
            }

    /**
     * Both lazies are first read by stopHintAnimations at the end of setNote, after bg is
     * assigned. Kind 0's initializer reads bg as soon as it runs.
     */
    private val bubbleHintLazy = lazy(NoteViewInitializer(this, 0))
    private val noteHintLazy = lazy(NoteViewInitializer(this, 1))
    /**
     * When showGuides is on and guidePaint is set, onDraw draws a diagonal from each rect's
     * top-left to its bottom-right.
     */
    val highlightRects = mutableSetOf<RectF>()
    var showGuides = false
    var guidePaint: Paint? = null

    private val bubbleHintAnimation: ValueAnimator?
        get() = bubbleHintLazy.value as ValueAnimator?
    private val noteHintAnimation: ValueAnimator?
        get() = noteHintLazy.value as ValueAnimator?
    var textDrawn = false

    private lateinit var note: Note
    /**
     * The type is both passed to View as the default style attribute and used as a flag set. Type
     * 1 has a stem, type 2 is compact, 3 and above use a note head, 5 and below carry an
     * accidental sign, and 3 and below show text. For example, type 4 gets a head and a sign but
     * no text.
     */
    var hasStem: Boolean = type == 1
    /**
     * The setter keeps the text size at height minus inset and records lastNoteHeight. The initial
     * value bypasses the setter, so lastNoteHeight stays 0 until noteHeight is assigned.
     */
    var noteHeight: Float = resources.getDimension(R.dimen.note_head_height)
        set(value) {
            field = value
            textPaint.textSize = value - textInset
            lastNoteHeight = field
        }
    var noteHeadWidth = 0
    var useNoteHead = type >= 3
    internal val compact = type == 2
    internal val hasAlterSign = type <= 5
    private val showsText = type <= 3
    var flip = false

    /** A flipped head on an up stem sits one head width right of the others. */
    val flipOffset: Float
        get() = noteHeadWidth.toFloat()

    var alterSignWidth = 0f
    private var lastNoteHeight = 0f

    /**
     * Mutating the hint layer lets its alpha change without touching other drawables loaded from
     * the same resource. Example: with a 40px head width and a 30px height, the hint becomes
     * 52×37, dx is 6, dy is 3 (3.5 truncated), and the insets are -6, -3, 6, 3.
     */
    private fun setNoteHead(drawable: Int) {
        bg = context.getDrawable(drawable) as LayerDrawable

        val hintDrawable = bg.getDrawable(1)?.mutate()
        hintDrawable?.alpha = 0
        bg.setDrawable(1, hintDrawable)

        bg.setLayerWidth(2, noteHeadWidth)
        val hintWidth = (noteHeadWidth * noteHeadScale).toInt()
        val hintHeight = (noteHeight * stemScale).toInt()

        bg.setLayerWidth(1, hintWidth)
        bg.setLayerHeight(1, hintHeight)

        val dx = ((hintWidth - noteHeadWidth) / 2f).toInt()
        val dy = ((hintHeight - noteHeight) / 2f).toInt()
        bg.setLayerInset(1, -dx, -dy, dx, dy)

        bg.getDrawable(2).setTintList(buildTintList(false))
    }

    /**
     * Each ChordState's state set maps to a color, and the first entry that matches wins, so order
     * matters. NORMAL is blue only when useOneUp is set, and both disabled states share one color.
     */
    fun buildTintList(useOneUp: Boolean) = ColorStateList(
        arrayOf(
            ChordState.NORMAL.value,
            ChordState.HIT.value,
            ChordState.LATE_HIT.value,
            ChordState.MISS.value,
            ChordState.DISABLED_MISS.value,
            ChordState.DISABLED_HIT.value
        ),
        intArrayOf(
            context.getColor(
                if (useOneUp) {
                    R.color.noteblue
                } else {
                    R.color.note_normal
                }
            ),
            context.getColor(R.color.note),
            context.getColor(R.color.note_late_hit),
            context.getColor(R.color.note_miss),
            context.getColor(R.color.note_disabled),
            context.getColor(R.color.note_disabled)
        )
    )

    /**
     * Both scales are declared after setNoteHead, but setNoteHead only runs from setNote after
     * construction, so they hold their values by then.
     */
    private val noteHeadScale = 1.3f

    private val stemScale = 1.25f

    /**
     * Assigning state does not refresh anything by itself. It takes effect when the drawable state
     * is rebuilt through onCreateDrawableState and drawableStateChanged.
     */
    var state: ChordState = ChordState.NORMAL

    /**
     * Up stems and any unlisted stem share the up drawable, and unlisted note types fall back to
     * the whole-note head.
     */
    private val noteHeadDrawable: Int
        get() {
            return when (note.noteType) {
                NoteType.WHOLE -> R.drawable.ic_note_whole
                NoteType.HALF ->
                    when (note.stem) {
                        StemType.DOWN -> R.drawable.ic_note_half_down
                        StemType.NONE -> R.drawable.ic_note_half
                        else -> R.drawable.ic_note_half_up
                    }
                NoteType.QUARTER, NoteType.EIGHTH, NoteType.SIXTEENTH ->
                    when (note.stem) {
                        StemType.DOWN -> R.drawable.ic_note_down
                        StemType.NONE -> R.drawable.ic_note_beamed
                        else -> R.drawable.ic_note_up
                    }
                else -> R.drawable.ic_note_whole
            }
        }

    private val sharpIcon = R.drawable.ic_note_alt_sign_sharp
    private val flatIcon = R.drawable.ic_note_alt_sign_flat
    private val naturalIcon = R.drawable.ic_note_alt_sign_natural

    /**
     * Only alter values -1, 0 and 1 get an icon; any other alter, including double accidentals,
     * yields null.
     */
    val alterSign: Int?
        get() =
            when (note.pitch.alter) {
                -1 -> flatIcon
                0 -> naturalIcon
                1 -> sharpIcon
                else -> null
            }

    internal var alterSignVerticalDeltaFlat = context.getDimen(R.dimen.note_view_alter_sign_vertical_delta_flat)
    internal var alterSignVerticalDeltaSharp = context.getDimen(R.dimen.note_view_alter_sign_vertical_delta_sharp)

    internal var alterSignVerticalDeltaNatural = context.getDimen(R.dimen.note_view_alter_sign_vertical_delta_natural)

    /**
     * The vertical deltas follow the same alter mapping as alterSign, with 0 for other values.
     */
    val alterSignVerticalDelta: Float
        get() =
            when (note.pitch.alter) {
                -1 -> alterSignVerticalDeltaFlat
                0 -> alterSignVerticalDeltaNatural
                1 -> alterSignVerticalDeltaSharp
                else -> 0f
            }

    lateinit var bg: LayerDrawable

    private val textPaint =
        Paint().apply {
            color = Color.WHITE
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC)
            textSize = noteHeight - textInset
            isAntiAlias = true
        }

    val normalColor = resources.getColor(R.color.note, null)

    init {
        elevation = context.resources.getDimension(R.dimen.note_view_unit_elevation_size)
    }

    fun startHintAnimation() {
        if (state == ChordState.NORMAL) {
            AppLogger.d("current state: $state")
            if (useNoteHead || compact) {
                if (noteHintAnimation != null) {
                    noteHintAnimation?.start()
                }
            } else if (bubbleHintAnimation != null) {
                bubbleHintAnimation?.start()
            }
        }
    }

    fun stopHintAnimations() {
        if (noteHintAnimation?.isRunning == true) {
            noteHintAnimation?.cancel()
        }
        if (bubbleHintAnimation?.isRunning == true) {
            bubbleHintAnimation?.cancel()
        }
    }

    /**
     * A bubble view (with a sign, not compact, no head) passes the state to layer 0; every other
     * view passes it to layer 2.
     */
    public override fun drawableStateChanged() {
        super.drawableStateChanged()
        if (hasAlterSign && !compact && !useNoteHead) {
            bg.getDrawable(0).state = state.value
        } else {
            bg.getDrawable(2).state = state.value
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val paint = guidePaint
        if (showGuides && paint != null) {
            for (rect in highlightRects) {
                canvas.drawLine(rect.left, rect.top, rect.right, rect.bottom, paint)
            }
        }
        // The baseline sits a quarter of the text size above noteHeight. The horizontal center is
        // half of lastNoteHeight for compact views, otherwise half the head width, using integer
        // division. Example: a head width of 41 gives a center of 20, and a 12px label then starts
        // at x = 14.
        if (showsText && !textDrawn) {
            (noteHeight - textPaint.textSize / 4).also { height ->
                val centerLine =
                    ((if (compact) {
                        lastNoteHeight.toInt()
                    } else {
                        noteHeadWidth
                    }) / 2).toFloat()
                centerLine.minus(textPaint.measureText(note.pitchName()) / 2).also { offset2 ->
                    canvas.drawText(note.pitchName(), offset2, height, textPaint)
                }
            }
            textDrawn = false
        }
    }

    fun getNote(): Note = note

    /**
     * The local named resources is a fresh copy of the layer drawable. It becomes bg for views
     * without a head, and compact views also reset to it later.
     */
    fun setNote(note_: Note) {
        this.note = note_
        val resources = context.getDrawable(R.drawable.ic_note_layers) as LayerDrawable
        if (useNoteHead) {
            setNoteHead(noteHeadDrawable)
        } else {
            bg = resources
        }
        // The sign layer pairs a bubble or head shape, picked by head use and whole-note type,
        // with a transparent hint. The DST_IN filter keeps the layer's own colors and scales them
        // by the alpha of the tint list's default color.
        if (hasAlterSign) {
            val accidentals = context.getDrawable(R.drawable.note_sign_layer) as LayerDrawable
            val sign = context.getDrawable(
                if (!useNoteHead) {
                    R.drawable.note_bubble
                } else if (note.noteType == NoteType.WHOLE) {
                    R.drawable.note_head_bubble_whole
                } else {
                    R.drawable.note_head_bubble
                }
            )
            val signHint =
                context.getDrawable(if (useNoteHead) R.color.oneup_circle else R.drawable.ic_shine)
            signHint?.alpha = 0
            accidentals.setDrawable(1, signHint)
            accidentals.setDrawable(0, sign)
            accidentals.colorFilter = PorterDuffColorFilter(buildTintList(false).defaultColor, PorterDuff.Mode.DST_IN)
            bg.setDrawable(0, accidentals)
        } else {
            val noteHead = bg.getDrawable(0)
            noteHead.alpha = 0
            bg.setDrawable(0, noteHead)
        }
        if (hasStem) {
            val stem = bg.getDrawable(2)
            stem.alpha = 0
            bg.setDrawable(2, stem)
        }
        // Compact views swap in the fresh layer drawable, so the sign and hiding steps above no
        // longer apply to the background shown. Layer 2 is sized from lastNoteHeight.
        if (compact) {
            bg = resources
            bg.setLayerWidth(2, lastNoteHeight.toInt())
            bg.getDrawable(2).setTintList(buildTintList(false))
        }
        // Running this before the background is assigned also forces both hint lazies to
        // initialize against the current bg.
        stopHintAnimations()
        background = bg
    }

    /**
     * The extra space covers every ChordState entry, so the base array has room for
     * mergeDrawableStates to append state.value.
     */
    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val newSpace = extraSpace + ChordState.values().size
        val rawState = super.onCreateDrawableState(newSpace)
        mergeDrawableStates(rawState, state.value)
        return rawState
    }

    private val staticHitTopLayerLazy = lazy(NoteViewInitializer(this, 2))

    val staticHitTopLayerNoteDrawable: Drawable
        get() = staticHitTopLayerLazy.value as Drawable

    companion object {
        /**
         * Backs the kind-2 lazy. It loads a fresh, mutated head drawable, applies the tint list to
         * the whole layer drawable, and returns layer 2 of it.
         */
        fun createTopLayerDrawable(view: NoteView): Drawable =
            view.resources.getDrawable(view.noteHeadDrawable, null).mutate().run {
                setTintList(view.buildTintList(false))
                (this as LayerDrawable).getDrawable(2)
            }
    }
}
