/*
 * Holds the top navigation bar's views, each found once by id under the bar's ConstraintLayout
 * root, so TopNavBarFragment reaches buttons and labels through fields after onViewCreated calls
 * bind. A new view in fragment_top_nav_bar needs a constructor field here and a lookup in bind.
 */
package com.galmefen.piano.keyboard.common.topnavbar

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.galmefen.piano.keyboard.R

/** Views of the top navigation bar (layout fragment_top_nav_bar). */
class TopNavBarBinding(
    private val rootView: ConstraintLayout,
    @JvmField val menuButton: ImageButton,
    @JvmField val menuLabel: TextView,
    @JvmField val backButton: ImageButton,
    @JvmField val closeButton: ImageButton,
    @JvmField val title: TextView,
    @JvmField val iapButton: TextView,
    @JvmField val levelButton: TextView,
) : ViewBinding {

    /**
     * Returns the view given to bind, typed as ConstraintLayout rather than the interface's plain
     * View.
     */
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        /**
         * Expects the inflated bar's root: the cast fails for any other root type. The seven
         * lookups run in constructor order, so the menu button comes first and the level button
         * last.
         */
        @JvmStatic
        fun bind(view: View) = TopNavBarBinding(
            view as ConstraintLayout,
            view.findViewById(R.id.top_nav_bar_menu_btn),
            view.findViewById(R.id.top_nav_bar_menu_label),
            view.findViewById(R.id.top_nav_bar_back_btn),
            view.findViewById(R.id.top_nav_bar_close_btn),
            view.findViewById(R.id.top_nav_bar_title),
            view.findViewById(R.id.top_nav_bar_iap_btn),
            view.findViewById(R.id.top_nav_bar_level_btn),
        )
    }
}
