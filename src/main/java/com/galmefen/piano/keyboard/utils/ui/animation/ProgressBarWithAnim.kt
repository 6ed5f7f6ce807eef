/*
 * Progress bar that exposes its integer progress as a float so animation code can drive it;
 * setting the value truncates it, so 42.9 shows as 42.
 */
package com.galmefen.piano.keyboard.utils.ui.animation

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import animation.AnimatableProgress

class ProgressBarWithAnim(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs, 0), AnimatableProgress {

    fun getAnimateProgress() = progress.toFloat()

    override fun setAnimateProgress(value: Float) {
        progress = value.toInt()
    }
}
