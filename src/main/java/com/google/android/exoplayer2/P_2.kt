package com.google.android.exoplayer2

import android.view.Gravity
import androidx.transition.Slide
import androidx.transition.Transition

/**
 * A project class filed under an ExoPlayer name: the one value a player overlay is built for (the
 * quiz's trivia event, the navigation overlay's category), kept in [b].
 */
class P_2(@JvmField val b: Any?) {

    companion object {
        /** The navigation overlay's enter transition: its two buttons slide in from the bottom. */
        @JvmStatic
        fun B(firstId: Int, secondId: Int): Transition =
            Slide(Gravity.BOTTOM).addTarget(firstId).addTarget(secondId)
    }
}
