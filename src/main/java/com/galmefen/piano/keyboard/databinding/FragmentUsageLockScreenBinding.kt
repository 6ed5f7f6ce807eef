/*
 * Wraps the usage lock screen. bind casts the root to ConstraintLayout and finds the title and
 * description. It bundles the caption container with its button label into a CaptionBinding and
 * gathers the three countdown texts into the nested Countdown holder, exposed as mode.
 */
package com.galmefen.piano.keyboard.databinding

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import app.ui.binding.CaptionBinding
import com.galmefen.piano.keyboard.R

/**
 * The views of fragment_usage_lock_screen: title, description, the IAP button (caption) and the
 * unlock countdown (mode: hours, minutes, seconds).
 */
class FragmentUsageLockScreenBinding private constructor(
    private val rootView: ConstraintLayout,
    val title: TextView,
    val description: TextView,
    val caption: CaptionBinding,
    val mode: Countdown
) : ViewBinding {

    override fun getRoot(): View = rootView

    /** The countdown's hours (textView), minutes (view) and seconds (extra). */
    class Countdown(val textView: TextView, val view: TextView, val extra: TextView)

    companion object {
        /**
         * Countdown's arguments are positional: hours, then minutes, then seconds land in
         * textView, view and extra. Swapping these lines would show each unit in the wrong field.
         */
        @JvmStatic
        fun bind(view: View): FragmentUsageLockScreenBinding = FragmentUsageLockScreenBinding(
            view as ConstraintLayout,
            view.findViewById(R.id.usage_lock_title),
            view.findViewById(R.id.usage_lock_description),
            CaptionBinding(view.findViewById(R.id.caption), view.findViewById(R.id.usage_lock_button_label), 0),
            Countdown(
                view.findViewById(R.id.usage_lock_hours),
                view.findViewById(R.id.usage_lock_minutes),
                view.findViewById(R.id.usage_lock_seconds)
            )
        )
    }
}
