/*
 * Toggles player UI modes on the activity. Action 1 swaps the controls for the loading screen,
 * action 0 shows or hides the controller layout, and any other action disables the controls and
 * opens the pause menu.
 */
package com.galmefen.piano.keyboard.tasks.player

import app.util.ViewUtils
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.tasks.player.pausemenu.PauseMenuFragment
import utils.FragmentUtils

public class TaskPlayerUiAction(
        public val activity: TaskPlayerActivity,
        public val enable: Boolean,
        public val action: Int
) : Runnable {
    override fun run(): Unit = with(activity) {
        when (action) {
            1 -> {
                ViewUtils.setVisibleOrInvisible(pauseBtn, !enable)
                pauseBtn.isEnabled = !enable
                setPlayerControlsEnabled(!enable)
                ViewUtils.setVisibleOrGone(initLoadingScreenView, enable)
            }
            0 -> ViewUtils.setVisibleOrGone(taskControllerLayout, enable)
            else -> {
                ViewUtils.setVisibleOrInvisible(pauseBtn, !enable)
                pauseBtn.isEnabled = !enable
                setPlayerControlsEnabled(!enable)
                // Passing false only restores the pause button and controls; the pause menu
                // fragment is not removed here.
                if (enable) {
                    val frag = PauseMenuFragment()
                    frag.listener = activity
                    FragmentUtils.addFragment(activity, frag, R.id.pause_menu_decoration_container_fr)
                }
            }
        }
    }
}
