package com.galmefen.piano.keyboard.tasks.player.pausemenu

import android.animation.AnimatorSet
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.galmefen.piano.keyboard.R

/**
 * The banner that tells practice mode went on or off (one use of the collapsed `t_2` name):
 * [d] is its view at the top of [container], [c] the animation that slides it in and out.
 */
class PracticeModeBanner(val container: FrameLayout, enabled: Boolean) {
    @JvmField
    val c = AnimatorSet()

    @JvmField
    val d: View = TextView(container.context).apply {
        setText(if (enabled) R.string.practice_mode_on else R.string.practice_mode_off)
        setTextColor(Color.parseColor("#FF101820"))
        setBackgroundColor(Color.parseColor("#FFFFB020"))
        gravity = Gravity.CENTER
        val padding = (12 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.TOP,
        )
    }
}
