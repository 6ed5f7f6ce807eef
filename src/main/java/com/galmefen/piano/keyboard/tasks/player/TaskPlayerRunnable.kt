/*
 * Acts on the task player activity. Action 0 swaps the navigation overlay for the task summary;
 * any other action invokes a DeferredTask built from the activity's presenter and task.
 */
package com.galmefen.piano.keyboard.tasks.player

import android.os.Bundle
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.tasks.summary.TaskSummaryFragment
import logging.AppLogger
import utils.FragmentUtils
import app.network.DeferredTask

public class TaskPlayerRunnable(
        public val activity: TaskPlayerActivity,
        public val action: Int
) : Runnable {

    override fun run(): Unit = with(activity) {
        when (action) {
            0 -> {
                val currFragment = FragmentUtils.findFragment(activity, R.id.task_summary_overlay_container)
                // Skips when a TaskSummaryFragment already fills the summary container, so running
                // this twice adds no second summary.
                if (currFragment == null || currFragment.javaClass != TaskSummaryFragment::class.java) {
                    AppLogger.instance.tag("TaskPlayerActivity")
                    AppLogger.instance.debug("task summary")
                    val navFragment = FragmentUtils.findFragment(activity, R.id.task_navigation_overlay_container)
                    if (navFragment != null) FragmentUtils.removeFragment(activity, navFragment)
                    val tski = vc.task.uid
                    val lidi = vc.task.lesson?.uid
                    val argctgr = vc.category
                    val frag = TaskSummaryFragment()
                    frag.arguments = Bundle().apply {
                        putString("arglidi", lidi)
                        putString("argtski", tski)
                        // argctgr uses the same key that TaskNavigationOverlayFragment reads its
                        // category from; the lesson uid may be null.
                        putString("argctgr", argctgr.value)
                    }
                    frag.onTaskClickListener = activity::onTaskSelected
                    FragmentUtils.addFragment(this, frag, R.id.task_summary_overlay_container)
                    // Action 0 of TaskPlayerUiAction with false hides the task controller layout.
                    runOnUiThread(TaskPlayerUiAction(this, false, 0))
                }
            }
            else -> {
                DeferredTask(vc.popoverPresenter, vc.task, activity, 8).invoke()
            }
        }
    }
}
