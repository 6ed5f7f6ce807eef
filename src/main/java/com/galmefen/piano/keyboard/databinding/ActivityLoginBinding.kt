/*
 * Inflates activity_login without a parent and wraps the root FrameLayout with three children
 * looked up by id. The loader child is itself wrapped in a ScrollPanelBinding. The constructor is
 * private, so inflate is the only way to get an instance.
 */
package com.galmefen.piano.keyboard.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import app.ui.binding.ScrollPanelBinding
import com.galmefen.piano.keyboard.R

/**
 * The views of activity_login: the screen captured behind it, the fragments' container, the
 * "later" link (label) and the loader (scroll, a LottieAnimationView).
 */
class ActivityLoginBinding private constructor(
    val frame: FrameLayout,
    val fragmentLoginBackground: ImageView,
    val label: TextView,
    val scroll: ScrollPanelBinding
) : ViewBinding {

    override fun getRoot(): View = frame

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityLoginBinding {
            // With a null parent, the root's layout_ attributes are not resolved against any
            // container. The layout's root must be a FrameLayout, or the cast throws
            // ClassCastException.
            val view = inflater.inflate(R.layout.activity_login, null, false) as FrameLayout
            return ActivityLoginBinding(
                view,
                view.findViewById(R.id.fragment_login_background),
                view.findViewById(R.id.link_skip),
                ScrollPanelBinding(view.findViewById(R.id.progress_overlay), 1)
            )
        }
    }
}
