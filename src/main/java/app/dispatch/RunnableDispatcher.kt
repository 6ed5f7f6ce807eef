/*
 * Wraps a target object and an integer action code in a Runnable, so that many small UI, sound,
 * billing and clock jobs can be posted through one class. run() switches on the code, casts target
 * to the type that branch needs and does the job on whichever thread runs it. Most branches are a
 * line or two. Code 19 is the largest: it adds a navigation overlay after a lesson summary and
 * then picks a purchase flow, a backup popover or a deferred next step. Code 20 blocks its thread
 * until a submitted task finishes.
 */
package app.dispatch

import analytics.AnalyticsEvent
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.util.Log
import androidx.fragment.app.FragmentActivity
import app.backup.ActivityAction
import app.backup.BackupProgressCallback
import com.callavex.bi.BiReportManager
import app.clock.ClockSyncListener
import com.galmefen.piano.keyboard.R
import app.audio.SoundEffectPlayer
import com.galmefen.piano.keyboard.common.TopMessageView
import com.galmefen.piano.keyboard.course.model.Lesson
import com.galmefen.piano.keyboard.lessons.summary.LessonSummaryFragment
import com.galmefen.piano.keyboard.pianokeys.KeyboardView
import com.galmefen.piano.keyboard.staff.NoteStyle
import com.galmefen.piano.keyboard.tasks.navigation.TaskNavigationOverlayFragment
import com.galmefen.piano.keyboard.tasks.summary.TaskSummaryFragment
import com.galmefen.piano.keyboard.usage.UsageManager
import app.popover.PopoverDialog
import app.hint.HintTimerController
import app.launcher.Launcher
import logging.AppLogger
import app.common.CallbackDispatcher
import app.update2.PopupPresenter
import analytics.AnalyticsLogger
import app.network.DeferredTask
import app.dispatch2.TaskItemBase
import app.dispatch2.TaskSummaryViewHolder
import app.dispatch2.TaskActionRunnable
import ui.DialogConfig
import app.core.DisplayUtils
import com.galmefen.piano.keyboard.PAApp
import java.util.concurrent.ExecutionException

/**
 * Runs one of several actions on target, picked by action. The target must have the type that
 * action casts it to, or run() throws ClassCastException. An action value not listed does nothing.
 */
class RunnableDispatcher(
    @JvmField val target: Any,
    @JvmField val action: Int,
) : Runnable {

    override fun run() {
        when (action) {
            0 -> run {
                val topMessageView = target as TopMessageView
                // A null context means the view is not touched, so a runnable that fires late does
                // nothing to it.
                if (topMessageView.context != null) {
                    topMessageView.setMessageVisible(false)
                }
            }
            1 -> (target as HintTimerController).startHintTimers()
            3 -> run {
                val simpleBase = target as TaskItemBase
                simpleBase.soundFXManager.play(SoundEffectPlayer.Sound.CROWD)
            }
            4 -> run {
                val taskSummaryFragment = target as TaskSummaryFragment
                val finalScore = taskSummaryFragment.vc.task.score.toInt()
                // A zero score posts nothing. Any other score is handed to TaskActionRunnable,
                // which runs 350 ms later on the fragment's handler.
                if (finalScore != 0) {
                    taskSummaryFragment.handler.postDelayed(TaskActionRunnable(taskSummaryFragment, finalScore, 0), 350L)
                }
            }
            5 -> run {
                val summaryOverlay = target as TaskSummaryViewHolder
                // Fades the container's background drawable from alpha 0 (transparent) to 255
                // (opaque) over 300 ms.
                val animator: ObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                    summaryOverlay.container.background,
                    PropertyValuesHolder.ofInt("alpha", 0, 255)
                )
                animator.setTarget(summaryOverlay.container.background)
                animator.setDuration(300L)
                animator.start()
                // The flag is set when the animation starts, not when it ends.
                summaryOverlay.viewModel.animated = true
            }
            // The target must be a no-argument Kotlin function; its return value is discarded.
            15 -> (target as Function0<*>).invoke()
            18 -> run {
                // The launch's billing session ends once a premium user is confirmed: the
                // Launcher stops listening and the billing connection is closed.
                val controller = (target as Launcher).iapManager
                AppLogger.tree.debug("destroy")
                controller.billingController.destroy()
                controller.stateListener = null
            }
            19 -> run {
                val lessonSummaryFragment = target as LessonSummaryFragment
                // Nothing in this branch runs unless the fragment is still added, so the overlay
                // is only committed to an attached fragment.
                if (lessonSummaryFragment.isAdded) {
                    val fragment = TaskNavigationOverlayFragment()
                    fragment.callbacks.add(CallbackDispatcher(fragment, 6)::invoke)
                    val childFragmentManager = lessonSummaryFragment.childFragmentManager
                    childFragmentManager.beginTransaction().add(R.id.navigationOverlay, fragment).commit()
                    val activity: FragmentActivity? = lessonSummaryFragment.activity
                    // The overlay is committed either way; the popup decision below needs a live,
                    // non-finishing activity.
                    if (activity != null && !activity.isFinishing) {
                        val vc = lessonSummaryFragment.vc
                        val popupPresenter = PAApp.component.popupPresenter.get()
                        val lesson = vc.lesson as Lesson
                        val deciders = popupPresenter.decider
                        val shouldLockUsage = (deciders.usageTracker.value as UsageManager).shouldLockUsage
                        val noteUnlockDecider = deciders.practiceFilter
                        // A non-null style is only logged here; it does not change which popup
                        // follows.
                        val noteStyle: NoteStyle? = noteUnlockDecider.styleToUnlock(
                            -1,
                            noteUnlockDecider.courseManager.indexOfLesson(lesson)
                        )
                        val log = AppLogger.tree
                        log.debug("Should present NoteUnlock: ${noteStyle != null} for noteStyle $noteStyle")
                        val backupDecider = deciders.syncFilter
                        log.tag("BackupProgressPopoverDecider")
                        log.debug("shouldPresentBackupProgressAfterLessonEnd for lesson ${lesson.number}:\n ")
                        // Because of &&, markLessonIfUnshown is called only for a signed-out user,
                        // and presentBackup is true only when it also returns true.
                        val presentBackup = !backupDecider.parseManager.isSignedIn() &&
                            backupDecider.markLessonIfUnshown(
                                lesson,
                                backupDecider.userDefaults.getBackupProgressShownAfterLesson(),
                                backupDecider.settings.getSaveProgressAfterLessonIndex(),
                                BackupProgressCallback(backupDecider, 0)
                            )
                        // next runs after the backup popover is dismissed or straight away when
                        // there is no popover; the usage-lock path never runs it.
                        val next = DeferredTask(popupPresenter, lesson, activity, 7)
                        // Priority is usage lock, then backup popover, then next. For example, a
                        // locked, signed-out user gets only the purchase flow. markLessonIfUnshown
                        // has still been called above, so its side effects happen anyway.
                        if (shouldLockUsage) {
                            // startIapFromTaskEndPopup returns a function, which is invoked at
                            // once.
                            deciders.usageTracker.value.startIapFromTaskEndPopup(activity, lesson.uid).invoke()
                        } else if (presentBackup) {
                            // The finishing state is checked again here. If the activity is now
                            // finishing, neither the popover nor next runs.
                            if (!activity.isFinishing) {
                                // The first argument is true on a large or a landscape display.
                                val dialogConfig = DialogConfig(
                                    DisplayUtils.isLargeDisplay(activity) || DisplayUtils.isLandscapeDisplay(activity),
                                    ActivityAction(activity, 0)
                                )
                                AnalyticsLogger.send(AnalyticsEvent("saveProgressShown", 17))
                                val dialog = PopoverDialog(dialogConfig, activity, null)
                                dialog.configure(onDismiss = { next.invoke() })
                                dialog.show()
                            }
                        } else {
                            next.invoke()
                        }
                    }
                }
            }
            20 -> run {
                val serverClock = target as BiReportManager
                try {
                    // get() blocks this thread until the submitted task finishes. A failure inside
                    // the task arrives as an ExecutionException, so no listener is notified in
                    // that case.
                    serverClock.executor.submit(serverClock.cryptoManager).get()
                    Log.d("a", "re-synced server clock")
                    // After a successful sync, each listener in the list is called with null. A
                    // null list means no listener is notified.
                    if (serverClock.timeSyncListeners.get() != null) {
                        for (listener in serverClock.timeSyncListeners.get() as ArrayList<*>) {
                            (listener as ClockSyncListener).onClockSynced(null)
                        }
                    }
                } catch (e: ExecutionException) {
                    // Errors are only printed, and run() returns normally.
                    e.printStackTrace()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
            // Redraw is invoked through a static-style call that takes the view as its argument.
            28 -> KeyboardView.redraw(target as KeyboardView)
        }
    }
}
