/*
 * Listens to the practice-mode switch. When the user presses it, a 450 ms half-flip of the
 * activity's content view starts: it rotates to 90 degrees, shrinks to 0.4 and fades to 0.7. When
 * the flip ends, PracticeModeFlipEndAction gets the fragment, the new checked state and the
 * content view.
 */
package com.galmefen.piano.keyboard.tasks.player.pausemenu

import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.CompoundButton


import com.galmefen.piano.keyboard.databinding.FragmentBottomPauseMenuBinding as ActionRowBinding

class PracticeModeSwitchListener(private val binding: ActionRowBinding, private val fragment: PauseMenuFragment) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(switch: CompoundButton, checked: Boolean) {
        // The isPressed check ignores setChecked calls made in code, such as the one in
        // PauseMenuPracticeCallback, so that they do not start the flip.
        if (binding.btnPracticeMode.isPressed) {
            val v = fragment.requireActivity().findViewById<View>(android.R.id.content)
            v.animate()
                    .withLayer()
                    .setDuration(450)
                    .rotationY(90.0f)
                    .scaleX(0.4f)
                    .scaleY(0.4f)
                    .alpha(0.7f)
                    .setInterpolator(AccelerateInterpolator())
                    .withEndAction(PracticeModeFlipEndAction(fragment, checked, v, v))
                    .start()
        }
    }
}
