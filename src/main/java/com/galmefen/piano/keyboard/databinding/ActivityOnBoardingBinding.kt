/*
 * Inflates activity_on_boarding and keeps its root plus the loader child, wrapped in a
 * ScrollPanelBinding. The private constructor leaves inflate as the sole factory.
 */
package com.galmefen.piano.keyboard.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import app.ui.binding.ScrollPanelBinding
import com.galmefen.piano.keyboard.R

/** The views of activity_on_boarding: the steps' container, the looping video behind it and the loader overlay. */
class ActivityOnBoardingBinding private constructor(
    private val rootView: FrameLayout,
    val overlay: ScrollPanelBinding
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityOnBoardingBinding {
            val view = inflater.inflate(R.layout.activity_on_boarding, null, false) as FrameLayout
            // Only on_boarding_loader is looked up by id; any other view of the layout is reached
            // through getRoot.
            return ActivityOnBoardingBinding(view, ScrollPanelBinding(view.findViewById(R.id.on_boarding_loader), 1))
        }
    }
}
