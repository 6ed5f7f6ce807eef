/*
 * Wraps the level selection screen. bind casts the root to ConstraintLayout and groups the song
 * book button's container, icon and label into a LabeledIconBinding. It then finds the four level
 * buttons by id. The property names do not follow the ids' order, so that mapping matters when
 * either side changes.
 */
package com.galmefen.piano.keyboard.databinding

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import app.ui.binding.LabeledIconBinding
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.selrovex.levelselect.PianistLevelBtn

/**
 * The views of fragment_pianist_level_selection: the four pianist level buttons and the song book
 * button (labeledIcon) that goes back to the songs.
 */
class FragmentPianistLevelSelectionBinding private constructor(
    private val rootView: ConstraintLayout,
    val labeledIcon: LabeledIconBinding,
    val btn1: PianistLevelBtn,
    val btn3: PianistLevelBtn,
    val btn: PianistLevelBtn,
    val btn2: PianistLevelBtn
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        /**
         * The arguments are positional: beginner goes to btn1, intermediate to btn3, advanced to
         * btn and master to btn2. Reordering these lines reassigns the buttons without any error.
         */
        @JvmStatic
        fun bind(view: View): FragmentPianistLevelSelectionBinding = FragmentPianistLevelSelectionBinding(
            view as ConstraintLayout,
            LabeledIconBinding(
                view.findViewById(R.id.song_book_button),
                view.findViewById(R.id.song_book_button_icon),
                view.findViewById(R.id.song_book_button_label),
                0
            ),
            view.findViewById(R.id.level_btn_beginner),
            view.findViewById(R.id.level_btn_intermediate),
            view.findViewById(R.id.level_btn_advanced),
            view.findViewById(R.id.level_btn_master)
        )
    }
}
