/*
 * Wraps an already inflated navigation overlay. bind casts the given root to LinearLayout and
 * finds its four buttons by id, and Java reads them as plain fields.
 */
package com.galmefen.piano.keyboard.databinding

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.galmefen.piano.keyboard.R

/**
 * The views of fragment_buttons_navigation_overlay: the academy retry/next and the general
 * retry/exit buttons.
 */
class FragmentButtonsNavigationOverlayBinding(
    private val rootView: LinearLayout,
    @JvmField val navOverlayAcademyRetryBtn: Button,
    @JvmField val navOverlayAcademyNextBtn: Button,
    @JvmField val navOverlayRetryBtn: Button,
    @JvmField val navOverlayExitBtn: Button,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): FragmentButtonsNavigationOverlayBinding = FragmentButtonsNavigationOverlayBinding(
            view as LinearLayout,
            view.findViewById(R.id.nav_overlay_academy_retry_btn),
            view.findViewById(R.id.nav_overlay_academy_next_btn),
            view.findViewById(R.id.nav_overlay_retry_btn),
            view.findViewById(R.id.nav_overlay_exit_btn),
        )
    }
}
