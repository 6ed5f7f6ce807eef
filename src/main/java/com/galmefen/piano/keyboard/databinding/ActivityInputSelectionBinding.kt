/*
 * Inflates activity_input_selection and gathers its views into one object: the content layout, the
 * two keyboard options grouped in Header, the on-screen keys frame, the dismiss and FAQ buttons,
 * and the FAQ scroll view wrapped in Panel. The constructor is private, so a screen gets this
 * object only through inflate and then shows root.
 */
package com.galmefen.piano.keyboard.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.settings.InputSettingOptionView

/**
 * The views of activity_input_selection: the options' row (header: acoustic cell and MIDI), the
 * on-screen keys option (frame), the dismiss (imageOne) and FAQ (imageTwo) buttons and the FAQ panel.
 */
class ActivityInputSelectionBinding private constructor(
    val root: ConstraintLayout,
    val layout: ConstraintLayout,
    val header: Header,
    val frame: FrameLayout,
    val imageOne: ImageView,
    val imageTwo: ImageView,
    val scrollPanel: Panel
) : ViewBinding {

    override fun getRoot(): View = root

    /** The row of the two keyboard options. */
    class Header(val host: ViewGroup, val cell: InputSettingOptionView, val midiOption: InputSettingOptionView)

    /** The FAQ panel. */
    class Panel(val root: ScrollView)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityInputSelectionBinding {
            // No parent is passed, so the view gets no layout params from a container until the
            // caller attaches it. The cast needs the layout's top element to be a
            // ConstraintLayout.
            val view = inflater.inflate(R.layout.activity_input_selection, null, false) as ConstraintLayout
            // Arguments follow the constructor's order: frame is the no-keyboard button, imageOne
            // the dismiss button and imageTwo the FAQ button. A swap between two slots of the same
            // view type would still compile.
            return ActivityInputSelectionBinding(
                view,
                view.findViewById(R.id.input_selection_content),
                Header(
                    view.findViewById(R.id.input_selection_options),
                    view.findViewById(R.id.layout_settings_acoustic_option),
                    view.findViewById(R.id.layout_settings_midi_option)
                ),
                view.findViewById(R.id.activity_settings_no_keyboard_btn),
                view.findViewById(R.id.activity_settings_dismiss_btn),
                view.findViewById(R.id.activity_settings_faq_btn),
                Panel(view.findViewById(R.id.input_selection_faq))
            )
        }
    }
}
