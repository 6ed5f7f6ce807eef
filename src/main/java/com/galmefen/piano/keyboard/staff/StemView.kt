/*
 * Draws a note stem as the view background, using a two-layer LayerDrawable: layer 0 is sized by
 * stemBorderWidth and layer 1 by stemStrokeWidth, with layer 1 tinted from stateColors. setupStem
 * must run before the stem shows, since it sets the layer widths and insets. startNoteHint pulses
 * layer 1's colour while the chord is still NORMAL. markHit stops the pulse and moves to a hit
 * state, and detach and attach pause and resume the pulse.
 */
package com.galmefen.piano.keyboard.staff

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.drawable.LayerDrawable
import android.view.View
import com.galmefen.piano.keyboard.R

@SuppressLint("UseCompatLoadingForDrawables")
class StemView(context: Context) : View(context) {

    private lateinit var bg: LayerDrawable
    var stemStrokeWidth: Int = resources.getDimensionPixelSize(R.dimen.stem_stroke_width)
    var stemBorderWidth: Int = resources.getDimensionPixelSize(R.dimen.stem_border_width)
    var stemBorderVerticalInset: Int = resources.getDimensionPixelSize(R.dimen.stem_border_vertical_inset)

    /**
     * Created on first use. It animates layer 1's tint from the NORMAL colour to the LATE_HIT
     * colour over 500 ms and back, repeating until cancelled, and setting the tint directly on
     * every frame.
     */
    private val noteHintAnimation by lazy {
        val hitColor = stateColors.getColorForState(
            ChordState.LATE_HIT.value,
            0
        )
        val missColor = stateColors.getColorForState(
            ChordState.NORMAL.value,
            0
        )

        val noteDim = ValueAnimator.ofObject(ArgbEvaluator(), missColor, hitColor).apply {
            duration = 500L
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { bg.getDrawable(1).setTint(it.animatedValue as Int) }
        }
        noteDim
    }

    var state = ChordState.NORMAL

    private var hintPaused = false

    /**
     * Built while state is still NORMAL, so the first entry maps the NORMAL state set to
     * staff_color; both disabled states share one colour.
     */
    private val stateColors = ColorStateList(
        arrayOf(
            state.value,
            ChordState.HIT.value,
            ChordState.LATE_HIT.value,
            ChordState.MISS.value,
            ChordState.DISABLED_MISS.value,
            ChordState.DISABLED_HIT.value,
        ),
        intArrayOf(
            context.getColor(R.color.staff_color),
            context.getColor(R.color.note_hit),
            context.getColor(R.color.note_late_hit),
            context.getColor(R.color.note_miss),
            context.getColor(R.color.note_disabled),
            context.getColor(R.color.note_disabled)
        ),
    )

    init {
        bg = context.getDrawable(R.drawable.bg_stem_layers) as LayerDrawable
        background = bg
    }

    private fun setStem(r: Rect) {
        bg.apply {
            getDrawable(1).apply {
                tintList = stateColors
                // Inside apply, this state is the drawable's own state array, not the view's state
                // property.
                state = ChordState.NORMAL.value
            }
            setLayerInset(1, r.left, r.top, r.right, r.bottom)
            setLayerWidth(1, stemStrokeWidth)
        }
    }

    fun markHit(late: Boolean, isCorrect: Boolean) {
        state = if (!late) ChordState.HIT else ChordState.LATE_HIT

        // Cancelling leaves the tint at whatever colour the last frame set, which the next line
        // replaces.
        if (noteHintAnimation.isRunning) {
            noteHintAnimation.cancel()
        }

        state = if (late) ChordState.LATE_HIT else ChordState.HIT
        // The hint's frames replaced layer 1's tint list with one colour: the state colours come back.
        bg.getDrawable(1).tintList = stateColors
        // setTint replaces the tint list again with the single hit colour, so a correct hit shows
        // that colour whatever state was chosen.
        if (isCorrect) {
            bg.getDrawable(1).apply {
                setTint(resources.getColor(R.color.note_hit, null))
            }
        }
        // Pushes the new state to both layers; postInvalidate may be called from any thread.
        drawableStateChanged()
        postInvalidate()
    }

    fun startNoteHint() {
        // Only a chord still in NORMAL state starts the pulse; after a hit, calls do nothing.
        if (state != ChordState.NORMAL) {
            return
        }
        noteHintAnimation.start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (hintPaused && state == ChordState.NORMAL) {
            noteHintAnimation.start()
        }
        hintPaused = false
    }

    override fun onDetachedFromWindow() {
        // isRunning must be read before cancel, because after cancel it is false.
        hintPaused = noteHintAnimation.isRunning
        noteHintAnimation.cancel()
        super.onDetachedFromWindow()
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()

        bg.getDrawable(0).state = state.value
        bg.getDrawable(1).state = state.value
    }

    /**
     * Reserves room for the ChordState state sets and merges the current one, so the view's
     * drawable state reflects state.
     */
    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val statesLength = ChordState.values().size
        val drawableState = super.onCreateDrawableState(extraSpace + statesLength)

        mergeDrawableStates(drawableState, state.value)

        return drawableState
    }

    fun setupStem(stemInsets: Rect) {
        bg.apply {
            // Layer 0 gets the border width first, then setStem tints, insets and sizes layer 1.
            setLayerWidth(0, stemBorderWidth)
        }
        setStem(stemInsets)
        background = bg
    }
}
