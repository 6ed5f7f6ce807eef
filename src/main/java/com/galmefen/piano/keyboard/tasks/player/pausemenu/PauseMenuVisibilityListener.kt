/*
 * Switches the pause menu's mode panel on a click: codes 0 and 1 hide it, any other code shows it,
 * and the clicked view is ignored. PauseMenuFragment uses 0 and 1 on the panel's own controls and
 * 2 on the speed button.
 */
package com.galmefen.piano.keyboard.tasks.player.pausemenu

import android.view.View
import com.galmefen.piano.keyboard.databinding.FragmentBottomPauseMenuBinding

class PauseMenuVisibilityListener(
    private val binding: FragmentBottomPauseMenuBinding,
    private val visibility: Int
) : View.OnClickListener {

    override fun onClick(view: View?) = with(binding) {
        when (visibility) {
            0 -> {
                app.util.ViewUtils.setVisibleOrGone(modeBinding.root, false)
            }

            1 -> {
                app.util.ViewUtils.setVisibleOrGone(modeBinding.root, false)
            }

            else -> {
                app.util.ViewUtils.setVisibleOrGone(modeBinding.root, true)
            }
        }
    }
}
