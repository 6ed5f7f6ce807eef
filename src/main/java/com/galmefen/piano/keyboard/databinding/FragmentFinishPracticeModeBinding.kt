/*
 * Wraps an inflated finish-practice screen: bind casts its root to FrameLayout and finds the two
 * buttons by id.
 */
package com.galmefen.piano.keyboard.databinding

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.galmefen.piano.keyboard.R

/**
 * The views of fragment_finish_practice_mode: leave practice mode (primary) or practise again
 * (secondary).
 */
class FragmentFinishPracticeModeBinding(
    private val rootView: FrameLayout,
    @JvmField val primaryButton: Button,
    @JvmField val secondaryButton: Button,
) : ViewBinding {

    override fun getRoot(): FrameLayout = rootView

    companion object {
        /**
         * The view given must be the layout's root FrameLayout; a root of another type makes the
         * cast throw ClassCastException.
         */
        @JvmStatic
        fun bind(view: View): FragmentFinishPracticeModeBinding = FragmentFinishPracticeModeBinding(
            view as FrameLayout,
            view.findViewById(R.id.finish_practice_primary_btn),
            view.findViewById(R.id.finish_practice_secondary_btn),
        )
    }
}
