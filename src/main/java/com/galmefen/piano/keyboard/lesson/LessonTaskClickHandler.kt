/*
 * Handles a tap on a lesson's task card on behalf of LessonFragment. For fast-forward tasks it
 * first reports a "fastForwardSelect" analytics event carrying the lesson's id and name plus the
 * task's parameters. A locked task can open the purchase screen, while an unlocked fast-forward
 * task runs the fragment's LessonFragmentAction with argument 1 and stops there. Other tasks that
 * may enter from the academy open either InputSelectionActivity or TaskPlayerActivity. The
 * TaskPlayerActivity launch uses request code 123, which LessonFragment.onActivityResult handles.
 */
package com.galmefen.piano.keyboard.lesson

import analytics.TaskParamsBuilder
import app.lesson.ui.LessonFragmentAction
import com.galmefen.piano.keyboard.course.model.Task
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragmentVC.Categories
import com.galmefen.piano.keyboard.iap.model.IapConfigParams
import com.galmefen.piano.keyboard.settings.InputSelectionActivity
import com.galmefen.piano.keyboard.tasks.player.TaskPlayerActivity
import analytics.AnalyticsEvent
import logging.AppLogger
import org.json.JSONException
import org.json.JSONObject
import analytics.AnalyticsLogger

internal class LessonTaskClickHandler(private val receiver: LessonFragment) : (Task) -> Unit {
    override fun invoke(task: Task) {
        with(receiver) {
            val lessonState = vc
            val activity = activity
            val swipeToDismissCallback = LessonFragmentAction(this, 1)
            val isFFTask = task.isFFTask
            val lesson = lessonState.lesson
            // Fast-forward tasks are gated by their lesson's premium lock, and other tasks by
            // their own.
            val isLessonOrTaskLocked = if (isFFTask) {
                lesson.isUnavailableBecauseOfPremium
            } else {
                task.isUnavailableBecauseOfPremium
            }

            if (task.isFFTask) {
                // throws if the BI manager was never set
                lessonState.progressStore
                val lessonId = lesson.uid
                val lessonName = lesson.title

                val lessonJson = JSONObject().apply {
                    // A JSONException is swallowed, so a failed put just leaves that key out of
                    // the lesson object.
                    try {
                        put("id", lessonId)
                    } catch (ignored: JSONException) {
                    }
                    try {
                        put("name", lessonName)
                    } catch (ignored: JSONException) {
                    }
                }
                val taskParams = TaskParamsBuilder.build(task, null, null)
                val event = AnalyticsEvent("fastForwardSelect", 7)
                val params = event.params
                // The lesson object is written into the raw json while holding the params lock.
                // The task parameters go through params.put outside it.
                synchronized(params) {
                    try {
                        params.json.put("lesson", lessonJson)
                    } catch (ignored: JSONException) {
                    }
                }
                event.params.put("task", taskParams)
                AnalyticsLogger.report(event)
            }

            when {
                // This branch does not return, so after the purchase screen is requested,
                // execution continues to the entry check below. A null activity skips the screen
                // but not that check.
                isLessonOrTaskLocked && lessonState.settings.showIAPForLockedPremiumTask -> {
                    if (activity != null) {
                        val event = if (task.isFFTask) IapConfigParams.IapAction.IAP_FF_TASK
                        else IapConfigParams.IapAction.IAP_PREMIUM_TASK
                        val uid = task.uid
                        AppLogger.debug("event: " + event + " from: " + activity)
                        lessonState.iapManager.showIapScreen(activity, uid, event)
                    }
                }
                // Reached only when the purchase branch did not match, so a fast-forward task ends
                // here without entering the task.
                task.isFFTask -> {
                    swipeToDismissCallback()
                    return
                }
            }

            if (task.mayEnterFromAcademy) {
                // isTaskAllowed picks the target: allowed tasks go to input selection, and all
                // others open the player directly with no transition animation.
                if (lessonState.popupPresenter.isTaskAllowed(task)) {
                    context?.let { startActivity(InputSelectionActivity.intentWithSelectedTask(it, task)) }
                } else {
                    context?.let {
                        val intent = TaskPlayerActivity.makeIntent(it, task.uid, Categories.ACADEMY.value, false)
                        startActivityForResult(intent, 123)
                        this.activity?.overridePendingTransition(0, 0)
                    }
                }
            }
        }
    }
}
