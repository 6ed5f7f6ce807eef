/*
 * Picks which popup to show at app launch, on the home screen and after a lesson or task ends,
 * then shows it. The constructor builds one c_2 holder of deciders. Each method casts one of its
 * slots to the decider type it needs, asks whether to present, then calls the matching presenter
 * or Popover. After a lesson or task, at most one of daily usage, navigation (tasks only) or
 * backup progress opens. Rate-us follows backup progress once it closes, or runs directly when
 * none of those wins. App updates go through either the Google in-app update flow or the app's own
 * update popup.
 */
package com.galmefen.piano.keyboard.popovers.presentationManagmnet

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import appupdate.AppUpdatePresenter
import async.CallbackExecutors
import com.google.android.material.datepicker.c_2
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.R
import app.audio.SoundEffectPlayer
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.course.model.Lesson
import com.galmefen.piano.keyboard.course.model.Task
import com.galmefen.piano.keyboard.inappupdate.InAppUpdateProtocol.NewVersionAlertResult
import com.galmefen.piano.keyboard.parse.ParseClient
import com.galmefen.piano.keyboard.popovers.Popover
import com.galmefen.piano.keyboard.popovers.backup.BackupProgressPopoverDecider
import com.galmefen.piano.keyboard.popovers.backup.BackupProgressPresenter
import com.galmefen.piano.keyboard.popovers.rate.RateUsDecider
import com.galmefen.piano.keyboard.popovers.rate.RateUsPresenter
import com.galmefen.piano.keyboard.popovers.usage.DailyUsagePresenter
import com.galmefen.piano.keyboard.staff.NoteStyle
import com.galmefen.piano.keyboard.usage.UsageManager
import controllers.NavigationController
import course.CourseRepository
import decider.AppUpdateDecider
import decider.PopoverDecider
import app.di.AppComponent
import googleupdate.GoogleInAppUpdateController
import googleupdate.PendingUpdateListener
import helpers.ErrorDialogHelper
import helpers.UpdateInfoSource
import inputselection.InputSelectionDecider
import logging.AppLogger
import navigation.Navigator
import navigationpopover.NavigationPopoverDecider
import navigationpopoverview.NavigationPopoverViewController
import noteunlock.NoteUnlockDecider
import preferences.BackupProgressStore
import updateflow.UpdateFlowListener

// This class handles the logic of whether to show popups, which popups to show and when.
class PopupPresenter(
    courseRepository: CourseRepository,
    settings: GlobalSettings,
    backupProgressStore: BackupProgressStore,
    parseClient: ParseClient,
    usageManager: UsageManager,
    navigator: Navigator
) {
    /**
     * The methods below cast slot e to AppUpdateDecider, f to NavigationPopoverDecider, g to
     * PopoverDecider, c to NoteUnlockDecider, d to BackupProgressPopoverDecider, b to
     * RateUsDecider and a to InputSelectionDecider.
     */
    val presentationDeciders: c_2
    val appUpdatePresenter: AppUpdatePresenter
    val dailyUsagePresenter: DailyUsagePresenter
    var currentPopover: Popover? = null
    val errorDialogHelper: ErrorDialogHelper
    val navigator: Navigator
    lateinit var soundFXManager: SoundEffectPlayer
    lateinit var navigationController: NavigationController
    lateinit var googleGoogleInAppUpdateController: GoogleInAppUpdateController

    /**
     * PAApp.component must already be built as an AppComponent before any PopupPresenter is
     * created, or this cast fails.
     */
    init {
        val component = PAApp.component as AppComponent
        soundFXManager = component.soundFXManagerProvider.get()
        navigationController = component.navigationControllerProvider.get()
        googleGoogleInAppUpdateController = component.googleInAppUpdateControllerProvider.get()

        presentationDeciders = c_2(
            courseRepository,
            settings,
            backupProgressStore,
            navigator,
            parseClient,
            usageManager
        )
        appUpdatePresenter = AppUpdatePresenter(settings)
        errorDialogHelper = ErrorDialogHelper(settings)
        this.navigator = navigator
        dailyUsagePresenter = DailyUsagePresenter(usageManager)
    }

    /**
     * In the Google branch, finishOnSkip goes to PendingUpdateListener, which runs on the main
     * executor once update info arrives. onResult is passed only to the app's own update
     * presenter.
     */
    fun checkForPendingAppUpdate(
        activity: Activity,
        finishOnSkip: Boolean,
        onResult: (NewVersionAlertResult) -> Unit
    ) {
        val appUpdateDecider = presentationDeciders.e as AppUpdateDecider
        if (appUpdateDecider.useGoogleLibrary()) {
            AppLogger.tag("AppUpdateDecider")
            AppLogger.debug("useGoogleLibrary for inAppUpdate = ${appUpdateDecider.useGoogleLibrary()}, do not present pa dialog and wait for google flow.")
        }

        if (appUpdateDecider.useGoogleLibrary()) {
            val updateHelper = googleGoogleInAppUpdateController.updateHelper
            // When g() returns false, only a log line is written and no listener is added.
            if (!updateHelper.g()) {
                AppLogger.tag("GoogleUpdatePresenter")
                AppLogger.debug("useGoogleLibrary = false, abort google checkForPendingAppUpdate.")
            } else {
                (updateHelper.v as UpdateInfoSource?)?.requestUpdateInfo()
                    ?.addListener(CallbackExecutors.MAIN, PendingUpdateListener(updateHelper, activity, finishOnSkip))
            }
        } else {
            // Both a() and b() must be true, and b() is evaluated again as the argument to
            // present.
            if (presentationDeciders.a() && presentationDeciders.b()) {
                AppLogger.debug("present app update flow for checkForPendingAppUpdateOnActivityResumed")
                appUpdatePresenter.present(activity, presentationDeciders.b(), onResult)
            }
        }
    }

    /**
     * Returns null when the activity is finishing, otherwise a built but unshown dialog that the
     * caller must show. Back presses and outside taps do not close it, so retry is the only way
     * out.
     */
    fun createErrorDialog(activity: Activity, retry: () -> Unit): AlertDialog? {
        if (activity.isFinishing) return null

        return AlertDialog.Builder(activity)
            .setTitle(R.string.SomethingWentWrong)
            .setMessage(
                activity.getString(R.string.WeEncounteredAnError) +
                    ":\n " + (errorDialogHelper.source as GlobalSettings).lastErrorDescription
            ).setPositiveButton(R.string.retry) { _: DialogInterface?, _: Int -> retry() }
            .setCancelable(false)
            .setIcon(R.mipmap.ic_launcher)
            .create()
    }

    fun checkNewVersionOnAppLaunch(
        activity: Activity,
        completion: (NewVersionAlertResult) -> Unit
    ) {
        AppLogger.tag("PopupPresenter")
        AppLogger.debug("check new version on app launch")

        // When a() is false, completion gets CONTINUE at once and no update UI is shown.
        if (!presentationDeciders.a()) {
            completion(NewVersionAlertResult.CONTINUE)
            return
        }

        // On the Google path, the controller's flow state is reset and completion is handed to
        // UpdateFlowListener on the main executor. Otherwise AppUpdatePresenter receives b() and
        // completion.
        if ((presentationDeciders.e as AppUpdateDecider).useGoogleLibrary()) {
            AppLogger.tag("PopupPresenter")
            AppLogger.debug("presenting google app update flow. if this is a non-android-os device, the flow won't start.")

            val controller = googleGoogleInAppUpdateController
            val updateHelper = controller.updateHelper
            controller.flowState.reset()
            if (!updateHelper.g()) {
                AppLogger.tag("GoogleUpdatePresenter")
                AppLogger.debug("useGoogleLibrary = false, abort google update flow.")
            } else {
                (updateHelper.v as UpdateInfoSource?)?.requestUpdateInfo()
                    ?.addListener(CallbackExecutors.MAIN, UpdateFlowListener(completion, updateHelper, activity))
            }
        } else {
            AppLogger.tag("PopupPresenter")
            AppLogger.debug("presenting PA app update popup")
            appUpdatePresenter.present(activity, presentationDeciders.b(), completion)
        }
    }

    /**
     * The true flag sent to shouldPresent also goes to navigate when the popover's action fires,
     * while handleTaskCompleted passes false to both.
     */
    fun handleHomePopupPresentation(activity: Activity) {
        if ((presentationDeciders.f as NavigationPopoverDecider).shouldPresent(true)) {
            val popover = Popover(
                NavigationPopoverViewController {
                    navigator.navigate(
                        activity,
                        navigationController,
                        true
                    )
                },
                activity,
                soundFXManager
            )
            popover.setListeners()
            popover.show()
        }
    }

    /**
     * Lesson-end priority is daily limit, then backup progress, then rate-us. The backup decision
     * is computed before the choice, so shouldPresentAfterLessonEnd runs even when the daily-usage
     * popup wins.
     */
    fun handleLessonCompleted(activity: Activity, lesson: Lesson) {
        val showDailyUsage =
            ((presentationDeciders.g as PopoverDecider<*>).source as UsageManager).isDailyLimitReached()
        val noteUnlockDecider = presentationDeciders.c as NoteUnlockDecider
        val style: NoteStyle? =
            noteUnlockDecider.noteStyleToUnlock(-1, (noteUnlockDecider.source as CourseRepository).lessonIndex(lesson))

        AppLogger.debug("Should present NoteUnlock: ${style != null} for noteStyle $style")

        val showBackupProgress =
            (presentationDeciders.d as BackupProgressPopoverDecider).shouldPresentAfterLessonEnd(lesson)

        // Wrapping rate-us in a lambda lets it run directly or as the backup popover's completion.
        // Its decider is asked only when the lambda runs.
        val presentRateUsIfNeeded = {
            val rateUsPresented =
                (presentationDeciders.b as RateUsDecider).shouldPresentForLessonEnd(lesson)

            if (rateUsPresented) {
                RateUsPresenter.present(activity)
            }
        }

        when {
            // When the daily limit is reached, nothing else follows in this call, not even
            // rate-us.
            showDailyUsage -> {
                dailyUsagePresenter.present(activity, lesson.id)
            }
            showBackupProgress -> {
                BackupProgressPresenter.presentBackupProgressDialog(activity) {
                    presentRateUsIfNeeded()
                }
            }
            else -> {
                presentRateUsIfNeeded()
            }
        }
    }

    /**
     * Task-end order is daily usage, then the navigation popover, then backup progress followed by
     * rate-us, else rate-us alone. Daily usage and navigation return early, so the backup and
     * rate-us deciders are then never asked.
     */
    fun handleTaskCompleted(activity: Activity, task: Task) {
        if (tryPresentDailyUsage(activity, task)) return

        val noteUnlockDecider = presentationDeciders.c as NoteUnlockDecider
        val lesson = task.lesson
        val conditions: NoteStyle? = if (lesson == null) {
            null
        } else {
            val lessonIndex = (noteUnlockDecider.source as CourseRepository).lessonIndex(lesson)
            noteUnlockDecider.noteStyleToUnlock(lesson.taskIndex(task), lessonIndex)
        }
        AppLogger.debug("Should present NoteUnlock: ${conditions != null} for noteStyle $conditions")

        if ((presentationDeciders.f as NavigationPopoverDecider).shouldPresent(false)) {
            val popover = Popover(
                NavigationPopoverViewController {
                    navigator.navigate(
                        activity,
                        navigationController,
                        false
                    )
                },
                activity,
                soundFXManager
            )
            popover.setListeners()
            popover.show()
            return
        }
        val presentRateUsIfNeeded = {
            val rateUsPresented =
                (presentationDeciders.b as RateUsDecider).shouldPresentForTaskEnd(task)

            if (rateUsPresented) {
                RateUsPresenter.present(activity)
            }
        }

        // This runs only after the navigation check fails, so shouldPresentAfterTaskEnd is skipped
        // whenever the navigation popover is shown.
        val showBackupProgress =
            (presentationDeciders.d as BackupProgressPopoverDecider).shouldPresentAfterTaskEnd(task)
        if (showBackupProgress) {
            BackupProgressPresenter.presentBackupProgressDialog(activity) {
                presentRateUsIfNeeded()
            }
        } else {
            presentRateUsIfNeeded()
        }
    }

    /**
     * Reports whether the daily-usage popup was shown, which lets handleTaskCompleted stop early.
     */
    fun tryPresentDailyUsage(activity: Activity, task: Task): Boolean {
        val showDailyUsage =
            ((presentationDeciders.g as PopoverDecider<*>).source as UsageManager).isDailyLimitReached()
        if (showDailyUsage) {
            dailyUsagePresenter.present(activity, task.id)
        }
        return showDailyUsage
    }

    /**
     * Compares the task with the position stored as JSON under inputSelectionBefore. Outside free
     * play, a stored (-1, -1) reduces the answer to whether the task is MUSIC. Otherwise the task
     * index and the zero-based lesson index are each checked separately against the stored values.
     * Free play, or a task with no lesson, gives false.
     */
    fun isTaskBeforeInputSelection(task: Task): Boolean {
        val inputSelectionDecider = presentationDeciders.a as InputSelectionDecider
        val settings = inputSelectionDecider.settings
        val storedPosition = settings.sharedPreferences.getString("inputSelectionBefore", null)
        val inputSelectionBefore = (if (storedPosition != null) {
            settings.gson.fromJson(storedPosition, GlobalSettings.Position::class.java)
        } else {
            // A missing key, or JSON that Gson parses to null, falls back to Position(0, 1).
            null
        }) ?: GlobalSettings.Position(0, 1)
        val isFreePlay = inputSelectionDecider.freePlay.current() != null
        val currentTaskGlobal = task.lesson?.taskIndex(task)

        // Lesson number 3 becomes index 2, and a task with no lesson gives null.
        val currentLessonGlobal = task.lesson?.number?.minus(1)
        return if (!isFreePlay && inputSelectionBefore.lessonIndex == -1 && inputSelectionBefore.taskIndex == -1) {
            task.type == Task.Type.MUSIC
        } else {
            // Example with stored lessonIndex 1 and taskIndex 2: task index 4 in lesson number 3
            // (index 2) gives true. The same task in lesson number 1 (index 0) gives false, since
            // 0 < 1.
            currentTaskGlobal != null &&
                currentLessonGlobal != null &&
                currentTaskGlobal >= inputSelectionBefore.taskIndex &&
                currentLessonGlobal >= inputSelectionBefore.lessonIndex &&
                !isFreePlay
        }
    }
}
