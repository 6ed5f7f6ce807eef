/*
 * Draws a note stem as a two-layer LayerDrawable background, a border layer 0 and a stroke layer
 * 1, tinted by chord state. setupStem sizes and insets the layers. setHitState moves the state to
 * HIT or LATE_HIT, cancels any hint pulse and pushes the state to both layers through
 * drawableStateChanged. startNoteHint pulses only while the state is still NORMAL.
 */
package app.staff

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.drawable.LayerDrawable
import android.view.View
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.staff.ChordState

class StemView(context: Context) : View(context)
{
	private val stemTint: ColorStateList
	/**
	 * Only setHitState changes this, and nothing sets it back to NORMAL. After a hit,
	 * startNoteHint returns without starting.
	 */
	private var state: ChordState = ChordState.NORMAL

	/**
	 * Built on first use: pulses the stem's tint between its NORMAL and LATE_HIT colours, 500 ms
	 * each way, until a hit cancels it.
	 */
	private val noteHintAnimation: ValueAnimator by lazy {
		// Both end colours are read from stemTint. A state set with no match would give 0.
		ValueAnimator.ofObject(ArgbEvaluator(), stemTint.getColorForState(ChordState.NORMAL.value, 0),
			stemTint.getColorForState(ChordState.LATE_HIT.value, 0)).apply {
			duration = 500L
			repeatMode = ValueAnimator.REVERSE
			repeatCount = ValueAnimator.INFINITE
			// Each frame writes the tint straight onto layer 1, overriding the tint list until
			// setHitState sets it again.
			addUpdateListener { bg.getDrawable(1).setTint(it.animatedValue as Int) }
		}
	}

	/**
	 * This is assigned in init, so it is set before any method or the lazy animator uses it.
	 */
	private lateinit var bg: LayerDrawable
	var stemStrokeWidth = 0
	var stemBorderWidth = 0
	var stemBorderVerticalInset = 0

	init
	{
		val stemDrawable = context.getDrawable(R.drawable.stem) as LayerDrawable

		stemStrokeWidth = resources.getDimensionPixelSize(R.dimen.stem_stroke_width)
		stemBorderWidth = resources.getDimensionPixelSize(R.dimen.stem_border_width)
		stemBorderVerticalInset = resources.getDimensionPixelSize(R.dimen.stem_border_vertical_inset)
		// Each state set maps to the colour at the same index. DISABLED_MISS and DISABLED_HIT
		// share one colour.
		stemTint = ColorStateList(
			arrayOf(
				ChordState.NORMAL.value,
				ChordState.HIT.value,
				ChordState.LATE_HIT.value,
				ChordState.MISS.value,
				ChordState.DISABLED_MISS.value,
				ChordState.DISABLED_HIT.value
			),
			intArrayOf(
				context.getColor(R.color.colorPrimary), //normal
				context.getColor(R.color.hitEarly),
				context.getColor(R.color.hitLate),
				context.getColor(R.color.missed),
				context.getColor(R.color.hitDisabled),
				context.getColor(R.color.hitDisabled)
			)
		)
		bg = stemDrawable
		background = bg
	}

	private fun setStem(rect: Rect)
	{
		val inner = bg.getDrawable(1)
		inner.setTintList(stemTint)
		// The stroke starts in NORMAL, so it shows the primary colour until a hit.
		inner.state = ChordState.NORMAL.value
		// The rect's four fields are used as insets from each edge, not as coordinates. For
		// example, Rect(2, 10, 2, 0) pulls the stroke 2 px in from each side and 10 px down from
		// the top.
		bg.setLayerInset(1, rect.left, rect.top, rect.right, rect.bottom)
		bg.setLayerWidth(1, stemStrokeWidth)
	}

	fun setHitState(isLate: Boolean, onScreenDarkMode: Boolean)
	{
		state = if (!isLate) ChordState.HIT else ChordState.LATE_HIT
		//cancel estimate animation
		if (noteHintAnimation.isRunning)
			noteHintAnimation.cancel()

		//change color of a stroke
		bg.getDrawable(1).setTintList(stemTint)
		state = if (isLate) ChordState.LATE_HIT else ChordState.HIT
		// In dark mode the stroke gets the hitEarly colour for both early and late hits,
		// overriding the state list.
		if (onScreenDarkMode)
			bg.getDrawable(1).setTint((resources.getColor(R.color.hitEarly, null)))
		drawableStateChanged()
		//request to redraw stem.
		postInvalidate()
	}

	fun startNoteHint()
	{
		if (state != ChordState.NORMAL)
		{
			return
		}
		noteHintAnimation.start()
	}

	/** The stem is drawn by its StaffChordView, never attached: that view stops the hint on detach. */
	fun stopNoteHint()
	{
		noteHintAnimation.cancel()
	}


	public override fun drawableStateChanged()
	{
		super.drawableStateChanged()
		// Both layers get the bare state value, not the view's merged drawable state.
		bg.getDrawable(0).state = state.value
		bg.getDrawable(1).state = state.value
	}

	public override fun onCreateDrawableState(extraSpace: Int): IntArray
	{
		// Reserves room for the ChordState entries so mergeDrawableStates can append state.value.
		val drawableState = super.onCreateDrawableState(extraSpace + ChordState.values().size)
		mergeDrawableStates(drawableState, state.value)
		return drawableState
	}

	fun setupStem(stemInsets: Rect)
	{
		bg.setLayerWidth(0, stemBorderWidth)
		setStem(stemInsets)
		background = bg
	}
}
