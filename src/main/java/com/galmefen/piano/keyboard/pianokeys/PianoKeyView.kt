/*
 * Draws a piano key as a text view whose background is a LayerDrawable, with layer 1 acting as an
 * overlay that follows a KeyboardView.KeyOverlayState. Setting overlayState feeds two paths.
 * onCreateDrawableState merges the overlay's state set into the view's own drawable state.
 * drawableStateChanged writes that set straight onto layer 1 when the layer lacks its first
 * attribute, and logs the overlay the background seemed to hold before.
 */
package com.galmefen.piano.keyboard.pianokeys

import android.content.Context
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.galmefen.piano.keyboard.R
import logging.AppLogger

/**
 * A null context fails at once through the non-null assertion.
 */
class PianoKeyView(context: Context?, attrs: AttributeSet?): AppCompatTextView(context!!, attrs) {

    /**
     * Setting it stores the state, pushes it into the layer, then schedules a redraw that may be
     * requested from any thread.
     */
    var overlayState: KeyboardView.KeyOverlayState? = null
        set(value) {
            field = value
            drawableStateChanged()
            postInvalidate()
        }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        (background as? LayerDrawable)?.getDrawable(1)?.run {
            // Only the first attribute of the overlay value is checked. A layer whose state is
            // null is left alone, because null == false is false.
            if (state?.contains(overlayState!!.value[0]) == false) {
                AppLogger.debug("drawableStateChanged: assign new state $overlayState to key ${this@PianoKeyView.hashCode()}"
                    + " with drawable: " + background?.constantState
                    + " with prev key overlayLayer state: " + when {
                        // The previous overlay is read from the whole background's state, taking
                        // the first match in this order, or null when none matches.
                        background?.state?.contains(R.attr.state_key_none) == true -> {
                            KeyboardView.KeyOverlayState.NONE
                        }
                        background?.state?.contains(R.attr.state_key_hint) == true -> {
                            KeyboardView.KeyOverlayState.HINT
                        }
                        background?.state?.contains(R.attr.state_key_highlight) == true -> {
                            KeyboardView.KeyOverlayState.HIGHLIGHT
                        }
                        background?.state?.contains(R.attr.state_key_ext_correct) == true -> {
                            KeyboardView.KeyOverlayState.EXT_CORRECT
                        }
                        background?.state?.contains(R.attr.state_key_ext_wrong) == true -> {
                            KeyboardView.KeyOverlayState.EXT_WRONG
                        }
                        else -> {
                            null
                        }
                    })
                setState(overlayState!!.value)
            }
        }

    }


    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val drawableState: IntArray = super.onCreateDrawableState(
            extraSpace + KeyboardView.KeyOverlayState.values().size
        )
        // A null overlayState merges NONE's set. extraSpace grows by the number of overlay
        // constants to leave room for the merged set.
        mergeDrawableStates(drawableState, overlayState?.value ?: KeyboardView.KeyOverlayState.NONE.value)
        return drawableState
    }
}
