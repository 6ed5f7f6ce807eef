package com.galmefen.piano.keyboard.tasks.player.pausemenu

import android.view.View
import android.view.ViewGroup

/**
 * Ends the practice-mode flip of the screen (PracticeModeSwitchListener): the switch's state is
 * applied, the practice border (tag "border", removed again by FinishClickListener) is put on or
 * taken off the content view, and PauseMenuSlideOutTask turns the view back and shows the banner.
 */
class PracticeModeFlipEndAction(
    private val fragment: PauseMenuFragment,
    private val checked: Boolean,
    private val content: View,
    private val animated: View,
) : Runnable {
    override fun run() {
        fragment.viewModel.setPracticeMode(checked)
        val root = content as? ViewGroup
        val border = fragment.borderView
        if (root != null && border != null) {
            root.removeView(border)
            if (checked) root.addView(border)
        }
        PauseMenuSlideOutTask(animated, fragment, checked).run()
    }
}
