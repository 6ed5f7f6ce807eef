/*
 * Handles the pause menu's button clicks, with the behavior code given at construction choosing
 * the action. Codes 0, 1 and any code other than 2 first remove the owning PauseMenuFragment
 * through FragmentUtils and then notify its listener; the listener is null after onDestroy, and
 * the callback is then skipped. Code 2 keeps the menu open and applies the troubleshooting
 * settings instead. PauseMenuFragment wires 0 to exit, 1 to resume, 2 to the troubleshooting apply
 * view and 3 to replay.
 */
package com.galmefen.piano.keyboard.tasks.player.pausemenu

import android.view.View
import analytics.AnalyticsEvent
import com.galmefen.piano.keyboard.tasks.player.TaskPlayerActivity
import logging.AppLogger
import analytics.AnalyticsLogger
import utils.FragmentUtils as LoadCallback

class PauseMenuClickListener(
    private val actor: PauseMenuFragment,
    private val behavior: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (behavior) {
            0 -> {
                val activity = actor.requireActivity()
                LoadCallback.removeFragment(activity, actor)
                actor.listener?.onPauseMenuBack()
            }
            1 -> {
                val deps = actor.requireActivity()
                LoadCallback.removeFragment(deps, actor)
                // Resuming while practice mode is on clears the flag and restarts through
                // onPauseMenuReplay instead of resuming playback, so the next resume takes the
                // normal path.
                if (actor.viewModel.practiceActive) {
                    actor.viewModel.practiceActive = false
                    actor.listener?.onPauseMenuReplay()
                } else {
                    val listener = actor.listener
                    if (listener != null) {
                        // Requires the listener to be the TaskPlayerActivity, because the song
                        // stats, view controller and resumePlayer used below exist only on that
                        // class.
                        val activity = listener as TaskPlayerActivity
                        val logger = AppLogger.forest
                        logger.tag("TaskPlayerActivity")
                        logger.debug("onPauseMenuOverlayExit")
                        val vc = activity.vc
                        val biSongStats = activity.buildSongStats()
                        val statsTracker = vc.statsTracker
                        val lesson = statsTracker.z()
                        val task = statsTracker.A()
                        val event = AnalyticsEvent("taskResume", 4)
                        (event.params as AnalyticsEvent).put("lesson", lesson)
                        (event.params as AnalyticsEvent).put("task", task)
                        (event.params as AnalyticsEvent).put("taskSongStats", biSongStats)
                        // The resume event is logged before playback resumes, with the lesson and
                        // task read from the stats tracker.
                        AnalyticsLogger.logEvent(event)
                        activity.resumePlayer()
                    }
                }
            }
            2 -> {
                actor.applyTroubleShootSettings()
            }
            else -> {
                val depSheet = actor.requireActivity()
                LoadCallback.removeFragment(depSheet, actor)
                actor.listener?.onPauseMenuReplay()
            }
        }
    }
}
