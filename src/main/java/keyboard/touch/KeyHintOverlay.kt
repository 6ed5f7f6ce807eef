/*
 * Builds a layer of hint labels over a piano keyboard view, one TextView for each child whose tag
 * is a SynthNote, and places black-key and white-key labels by different formulas. Each label's
 * background is a layer list with three ripple layers. Looping animators grow and fade these
 * layers, and the three start at staggered delays. Every animator set is kept in a list, so
 * detaching from the window cancels them and reattaching restarts them. Labels are created hidden,
 * and a posted task then makes the keyboard view itself invisible.
 */
package keyboard.touch

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.children
import app.core.DisplayUtils
import com.galmefen.piano.keyboard.pianokeys.KeyboardView
import com.galmefen.piano.keyboard.pianokeys.SynthNote
import com.galmefen.piano.keyboard.R

class KeyHintOverlay (
    val keyboardView: KeyboardView,
    val keyboardContainer: FrameLayout
) : FrameLayout(keyboardView.context) {
    
        val labels = ArrayList<TextView>()
    /**
     * Holds every AnimatorSet started by animateDrawable, so that window attach and detach can
     * stop and restart them.
     */
    private val animatorSets = ArrayList<AnimatorSet>()
    init {
        // Only children tagged with a SynthNote get a label, and labels are added in the
        // keyboard's child order.
        for (keyView in keyboardView.children.filter { it.tag is SynthNote })  {
            val hintKey = keyView.tag as SynthNote
            val hintLabel = TextView(context)
            if (hintKey.isBlack) {
                hintLabel.background = hintLabel.resources.getDrawable(R.drawable.key_hint_black_bg,null)
                // A key view without MarginLayoutParams counts as margin 0, which makes its left
                // margin 0.
                val marginStart = ((keyView.layoutParams as? MarginLayoutParams)?.marginStart ?: 0)

                val leftMarginRatio = if (DisplayUtils.isTablet(context)) {
                    1.5
                } else {
                    1.2
                }

                // Scales the key's start margin: 40 px gives 48 px on a phone and 60 px on a
                // tablet.
                val leftMargin = (marginStart * leftMarginRatio).toInt()
                val hintOffset = hintLabel.resources.getDimensionPixelSize(R.dimen.hint_view_offset)
                val hintHeight = hintLabel.resources.getDimensionPixelSize(R.dimen.hint_view_height)
                val hintWidthOffset = hintLabel.resources.getDimensionPixelSize(R.dimen.hint_view_width_offset)
                val topMargin = hintLabel.resources.getDimensionPixelSize(R.dimen.hint_view_top_margin)
                // Usable height is the result of ViewUtils.screenTop(keyboardView) minus the container's top and
                // bottom padding.
                val keyboardPadding = app.util.ViewUtils.screenTop(keyboardView).toFloat() - keyboardContainer.paddingTop - keyboardContainer.paddingBottom
                // Subtracts the container's top and bottom margins (0 without MarginLayoutParams)
                // and the hint height, so the label ends one hint height above the usable edge.
                hintLabel.y = (keyboardPadding - ((keyboardContainer.layoutParams as? MarginLayoutParams)?.topMargin ?: 0) - ((keyboardContainer.layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0)) - hintHeight

                // On tablets the label moves down by the offset; on phones it moves up.
                if (DisplayUtils.isTablet(hintLabel.context)) {
                    hintLabel.y = hintLabel.y + hintOffset
                } else {
                    hintLabel.y = hintLabel.y - hintOffset
                }
                // x and y are set before the label has any layout, so they become its translation,
                // and the margins set below are added on top of them at layout.
                hintLabel.x = keyView.x - keyboardView.paddingLeft - hintWidthOffset

                val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                // Only the left margin depends on the key; the top margin and the bottom margin
                // (the hint offset) are the same for every black label.
                layoutParams.setMargins(leftMargin,topMargin,0,hintOffset)
                hintLabel.layoutParams = layoutParams
            } else {
                hintLabel.background = hintLabel.resources.getDrawable(R.drawable.key_hint_white_bg,null)
                val topMarginOffset = hintLabel.resources.getDimensionPixelSize(R.dimen.hint_view_top_margin_offset)
                val keyboardLeftMargin = (keyboardView.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0
                val leftMargin = keyboardView.paddingLeft + keyboardLeftMargin
                val bottomMargin = hintLabel.resources.getDimensionPixelSize(R.dimen.octave_title_margin_bottom_tablet)
                val topMargin = (keyboardContainer.paddingBottom + topMarginOffset + bottomMargin)
                val topOffset = hintLabel.resources.getDimensionPixelSize(R.dimen.hint_view_top_margin)
                val hintOffset = hintLabel.resources.getDimensionPixelSize(R.dimen.hint_view_height)
                val hintWidthOffset = hintLabel.resources.getDimensionPixelSize(R.dimen.hint_view_width_offset)
                val keyboardHeight = app.util.ViewUtils.screenTop(keyboardView)
                // White labels reach one key height lower than black ones because the key's height
                // is added before the padding is removed.
                val availableHeight = (keyboardHeight + keyView.height).toFloat() - keyboardContainer.paddingTop - keyboardContainer.paddingBottom
                
                // In this branch the hint height dimension is held in hintOffset.
                hintLabel.y = (availableHeight - ((keyboardContainer.layoutParams as? MarginLayoutParams)?.topMargin ?: 0) - ((keyboardContainer.layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0)) - hintOffset
                // Unlike the black-key x, this x also adds the container's left padding and left
                // margin.
                hintLabel.x = ((keyView.x - keyboardView.paddingLeft) + keyboardContainer.paddingLeft + ((keyboardContainer.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0)) - hintWidthOffset
                val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                // Every white label gets the same margins: keyboard left padding plus left margin
                // on the left, and container bottom padding plus two dimension offsets plus the
                // hint top margin on top.
                layoutParams.setMargins(leftMargin,(topMargin + topOffset),0,0)
                hintLabel.layoutParams = layoutParams
            }


            hintLabel.text = hintKey.label

            hintLabel.gravity = Gravity.CENTER
            hintLabel.setTextAppearance(if (DisplayUtils.isTablet(context)) R.style.hint_text_tablet else R.style.hint_text)
            hintLabel.tag = hintKey
            // Labels start hidden and take no layout space.
            hintLabel.visibility = GONE
            // A generated id gives each label a unique view id.
            hintLabel.id = View.generateViewId()

            val v = hintLabel.tag as SynthNote

            // The background drawables must be layer lists that hold the three ripple layer ids,
            // or the cast fails or animateDrawable receives null for its non-null Drawable
            // parameter.
            val background = hintLabel.background as LayerDrawable
            val isBlack = v.isBlack
            val hintRipple = background.findDrawableByLayerId(if (isBlack) {
                R.id.hint_view_black_ripple
            } else {
                R.id.hint_view_white_ripple
            })
            val hintRipple1 = background.findDrawableByLayerId(if (isBlack) {
                R.id.hint_view_black_ripple1
            } else {
                R.id.hint_view_white_ripple1
            })
            val hintRipple2 = background.findDrawableByLayerId(if (isBlack) {
                R.id.hint_view_black_ripple2
            } else {
                R.id.hint_view_white_ripple2
            })

            val duration = if (DisplayUtils.isTablet(context)) {
                2400L
            } else {
                1200L
            }

            // The three ripple layers start a third of the duration apart
            animateDrawable(hintRipple,0,duration.toLong()) 
            // Phone example: 1200 / 3 = 400, so the delays are 0, 400 and 800 ms; on a tablet they
            // are 0, 800 and 1600 ms.
            val interval = duration / 3
            animateDrawable(hintRipple1,interval, duration.toLong())
            // duration - interval equals two intervals because both durations divide evenly by
            // three.
            animateDrawable(hintRipple2,duration - interval, duration.toLong())


                // Each label is added to this overlay, not to the keyboard view.
                addView(hintLabel)
            }

            // Deferred with post instead of running during construction; INVISIBLE hides the
            // keyboard but, unlike GONE, keeps its layout space.
            post { keyboardView.visibility = INVISIBLE}


    }

    /**
     * Loops a drawable's level and alpha together, one cycle per key milliseconds, after
     * startDelay. Level rises from 1000 (phone) or 500 (tablet) to 10000, the top of the Drawable
     * level range, while alpha falls from 255 to 0 with acceleration, so most of the fade comes
     * late in each cycle.
     */
    fun animateDrawable(drawable: Drawable, startDelay: Long, key: Long) {
        val initialOffset = if (DisplayUtils.isTablet(context)) {
            500
        } else {
            1000
        }

        val animatorSet = AnimatorSet()
        val levelAnimator = ObjectAnimator.ofInt(drawable, "level", initialOffset,10000).also {
            it.duration = key
            it.repeatCount = ValueAnimator.INFINITE
            it.repeatMode = ValueAnimator.RESTART
            it.startDelay = startDelay
        }


        val alphaAnimator = ObjectAnimator.ofInt(drawable, "alpha", 255, 0).also {
            it.interpolator = AccelerateInterpolator()
            it.duration = key
            it.repeatCount = ValueAnimator.INFINITE
            it.repeatMode = ValueAnimator.RESTART
            it.startDelay = startDelay
        }

        animatorSet.playTogether(levelAnimator, alphaAnimator)
        // The set starts at once, even before the overlay is attached.
        animatorSet.start()
        animatorSets.add(animatorSet)

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Sets cancelled in onDetachedFromWindow no longer count as started, so they restart here,
        // while sets still running are left alone.
        animatorSets.filter { !it.isStarted }.forEach { it.start() }
    }

    override fun onDetachedFromWindow() {
        // Cancelling stops the infinite loops while the overlay is detached.
        animatorSets.forEach { it.cancel() }
        super.onDetachedFromWindow()
    }

}
