/*
 * Computes the timeline's x position once, as 34% of display width on single-staff tablets and 27%
 * otherwise.
 */
package com.galmefen.piano.keyboard.staff

import android.content.Context

import support.extensions.displaySize
import support.extensions.isTablet

class TimelineXPositionProvider(context: Context, isSingleStaff: Boolean) {

    val xPosition: Lazy<Int> = lazy {
        (context.displaySize().x * when {
            context.isTablet() && isSingleStaff -> 0.34f
            else -> 0.27f
        }).toInt()
    }

}
