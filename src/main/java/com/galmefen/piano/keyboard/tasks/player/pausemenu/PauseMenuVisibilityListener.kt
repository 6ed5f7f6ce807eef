package com.galmefen.piano.keyboard.tasks.player.pausemenu

import android.view.View
import com.galmefen.piano.keyboard.databinding.FragmentBottomPauseMenuBinding

/**
 * For visibility 0 and 1 (close text and close image), false is passed for the mode root. Any
 * other value, as used by the title click, passes true.
 */
class PauseMenuVisibilityListener(
    private val binding: FragmentBottomPauseMenuBinding,
    private val visibility: Int
) : View.OnClickListener {

    override fun onClick(view: View?) = with(binding) {
        when (visibility) {
            0 -> {
                com.bumptech.glide.c_2.B(modeBinding.root, false)
            }

            1 -> {
                com.bumptech.glide.c_2.B(modeBinding.root, false)
            }

            else -> {
                com.bumptech.glide.c_2.B(modeBinding.root, true)
            }
        }
    }
}
