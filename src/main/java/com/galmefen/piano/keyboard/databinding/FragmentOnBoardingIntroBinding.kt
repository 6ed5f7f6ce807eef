/*
 * Wraps an inflated intro step. bind keeps the given view as root without any cast, so any root
 * type works, and finds its three texts by id.
 */
package com.galmefen.piano.keyboard.databinding

import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.galmefen.piano.keyboard.R

/** The views of fragment_on_boarding_intro: title, body and the "get started" button. */
class FragmentOnBoardingIntroBinding private constructor(
    private val rootView: View,
    val introTitle: TextView,
    val introBody: TextView,
    val introButton: TextView
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        /**
         * The button is typed as TextView, so a Button, which is a TextView subclass, fits as well
         * as a plain text view.
         */
        @JvmStatic
        fun bind(view: View): FragmentOnBoardingIntroBinding = FragmentOnBoardingIntroBinding(
            view,
            view.findViewById(R.id.intro_title),
            view.findViewById(R.id.intro_body),
            view.findViewById(R.id.intro_button)
        )
    }
}
