/*
 * Offers an app update either through Play's in-app update API or through the app's own popup,
 * chosen by the newVersionUseGoogleLibrary setting. AppUpdateDecider supplies the settings and the
 * version check. On the Google path, Play's update-info task result goes to UpdateStateListener or
 * UpdateResultHandler. On the other path, AlertSettingsWrapper.presentUpdatePopup shows the popup.
 * Collaborators come from PAApp.component when the object is built. A non-cancelable dialog
 * finishes a downloaded update, and tasks are filtered against a stored input selection.
 */
package app.update2

import android.app.Activity
import android.app.AlertDialog
import app.alert.AlertSettingsWrapper
import app.audio.SoundEffectPlayer
import app.core.UpdateManager
import app.course.CourseManager
import app.dispatch.DialogClickListener
import dispatch.NavigationController
import javax.inject.Provider
import logging.AppLogger
import app.popover.PopoverDialog
import app.selrovex.SelrovexManager
import app.update.AppUpdateController
import app.update.UpdateResultHandler
import app.update.UpdateStateListener
import com.google.android.play.core.appupdate.AppUpdateManager
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.common.PABaseActivity
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.course.model.Task
import com.galmefen.piano.keyboard.inappupdate.InAppUpdateProtocol.NewVersionAlertResult
import com.galmefen.piano.keyboard.parse.ParseManager
import com.galmefen.piano.keyboard.usage.UsageManager

class PopupPresenter(
    courseManager: CourseManager,
    globalSettings: GlobalSettings,
    userDefaults: UserDefaults,
    parseManager: ParseManager,
    usageManager: UsageManager,
    selrovexManager: SelrovexManager
) {
    val selrovexManager = selrovexManager
    val inAppUpdateService: SoundEffectPlayer

    val navigationController: NavigationController
    lateinit var googleGoogleInAppUpdateController: AppUpdateController

    init {
        val appComponent = PAApp.component
        val component = PAApp.component
        // Each provider is cast to Provider<*>, and the result of get() is cast to the expected
        // type. A mismatch throws ClassCastException while the presenter is being constructed.
        inAppUpdateService = (component.soundEffectPlayerProvider as Provider<*>).get() as SoundEffectPlayer
        navigationController = (component.navigationControllerProvider as Provider<*>).get() as NavigationController
        googleGoogleInAppUpdateController = (component.appUpdateControllerProvider as Provider<*>).get() as AppUpdateController
    }

    /**
     * The decider is built from the same constructor arguments and is the source of
     * settingsWrapper and taskFilter for the methods below.
     */
    val decider = AppUpdateDecider(courseManager, globalSettings, userDefaults, parseManager, usageManager, selrovexManager)
    var updatePresenter: PopoverDialog? = null
    val newVersionSettings = AlertSettingsWrapper(globalSettings)
    val supportMailHelper = lazyOf(globalSettings)
    val usageHelper = lazyOf(usageManager)

    /**
     * Meant for resume. On the Google path the update-info result goes to UpdateStateListener and
     * paUpdateCompletion is not used. Otherwise the app popup appears only when an update is due
     * and skipping is disallowed.
     */
    fun checkForPendingAppUpdate(activity: PABaseActivity, resume: Boolean, paUpdateCompletion: (NewVersionAlertResult) -> Unit) {
        val globalSettings = decider.settingsWrapper.value
        // This check only logs. The branch below repeats the same test to do the work.
        if (globalSettings.newVersionUseGoogleLibrary) {
            val logger = AppLogger.logger
            logger.tag("AppUpdateDecider")
            logger.log("useGoogleLibrary for inAppUpdate = ${globalSettings.newVersionUseGoogleLibrary}, do not present pa dialog and wait for google flow.")
        }
        if (globalSettings.newVersionUseGoogleLibrary) {
            val googlePresenter = googleGoogleInAppUpdateController.updateManager
            // The settings held by the controller's update manager are checked separately. If they
            // turn the Google library off, the method returns without touching Play.
            if (!(googlePresenter.globalSettings as GlobalSettings).newVersionUseGoogleLibrary) {
                val logger = AppLogger.logger
                logger.tag("GoogleUpdatePresenter")
                logger.log("useGoogleLibrary = false, abort google checkForPendingAppUpdate.")
                return
            }
            // A null manager or a null info task ends the method without a listener and without a
            // popup.
            val updateInfoSource = googlePresenter.appUpdateManager as AppUpdateManager?
            if (updateInfoSource != null) {
                val task = updateInfoSource.appUpdateInfo
                if (task != null) {
                    val listener = UpdateStateListener(googlePresenter, activity, resume)
                    task.addOnSuccessListener { listener(it) }
                    return
                }
            }
        } else if (decider.shouldPresentUpdatePopup() && !(decider.settingsWrapper.value).newVersionAllowSkip) {
            AppLogger.logger.log("present app update flow for checkForPendingAppUpdateOnActivityResumed")
            newVersionSettings.presentUpdatePopup(
                activity,
                !(decider.settingsWrapper.value).newVersionAllowSkip,
                paUpdateCompletion)
        }
    }

    fun createUpdateDialog(activity: Activity, updateButtonTapped: (() -> Unit)?): AlertDialog? {
        // A finishing activity gets null instead of a dialog.
        if (activity.isFinishing) return null
        // The message joins the no_google_play text with the support mail address from global
        // settings. Because the dialog is not cancelable and has only a positive button, that
        // button is the way to dismiss it.
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.new_update_available)
            .setMessage(activity.getString(R.string.no_google_play) + ":\n " + supportMailHelper.value.supportMail)
            .setPositiveButton(R.string.action_update, DialogClickListener(updateButtonTapped, 1))
            .setCancelable(false)
            .setIcon(R.drawable.ic_logo)
            .create()
        return dialog
    }

    /**
     * When no update is due, completion is invoked at once with CONTINUE. Otherwise it is handed
     * to UpdateResultHandler or to presentUpdatePopup, which report the result later.
     */
    fun checkNewVersionOnLaunch(activity: Activity, completion: (NewVersionAlertResult) -> Unit) {
        val logger = AppLogger.logger
        logger.tag("PopupPresenter")
        logger.log("check new version on app launch")
        if (decider.shouldPresentUpdatePopup()) {
            val settingsWrapper = decider.settingsWrapper
            if ((settingsWrapper.value).newVersionUseGoogleLibrary) {
                logger.tag("PopupPresenter")
                logger.log("presenting google app update flow. if this is a non-android-os device, the flow won't start.")
                val controller = googleGoogleInAppUpdateController
                controller.settings.newVersionAllowSkip
                val googlePresenter = controller.updateManager
                if (!(googlePresenter.globalSettings as GlobalSettings).newVersionUseGoogleLibrary) {
                    logger.tag("GoogleUpdatePresenter")
                    logger.log("useGoogleLibrary = false, abort google update flow.")
                    return
                }
                val updateInfoSource = googlePresenter.appUpdateManager as AppUpdateManager?
                if (updateInfoSource != null) {
                    val task = updateInfoSource.appUpdateInfo
                    if (task != null) {
                        // The handler is registered as a success listener, so completion runs only
                        // after Play delivers update info.
                        val handler = UpdateResultHandler(completion, googlePresenter, activity, 0)
                        task.addOnSuccessListener { handler(it) }
                    }
                }
            } else {
                logger.tag("PopupPresenter")
                logger.log("presenting PA app update popup")
                newVersionSettings.presentUpdatePopup(
                    activity,
                    !(settingsWrapper.value).newVersionAllowSkip,
                    completion)
            }
        } else {
            completion.invoke(NewVersionAlertResult.CONTINUE)
        }
    }

    /**
     * Tells the user that a flexible update has been downloaded; its button completes the update
     * through Play, which restarts the app to install it.
     */
    fun showInstallGlobalPopup(activity: PABaseActivity, updateManager: UpdateManager) {
        // If the activity is finishing, nothing is shown. If appUpdateManager is null, the button
        // does nothing.
        createUpdateDialog(activity) { updateManager.appUpdateManager?.completeUpdate() }?.show()
    }

    fun isTaskAllowed(task: Task): Boolean {
        val taskFilter = decider.taskFilter
        val inputSelectionBefore = taskFilter.globalSettings.inputSelectionBefore
        // Any non-null inputSourceType counts as an input source being present.
        val hasInputSource = taskFilter.userDefaults.inputSourceType != null
        val taskIndex: Int? = task.lesson?.indexOf(task)
        // The lesson index comes from number - 1, while the task index comes from indexOf. A task
        // with no lesson leaves both null.
        val lessonIndex: Int? = task.lesson?.let { it.number - 1 }
        // with no input source and no stored selection only music tasks are allowed
        return if (!hasInputSource && inputSelectionBefore.lesson == -1 && inputSelectionBefore.task == -1) {
            task.type == Task.Type.MUSIC
        } else {
            // Passing requires both indices to be known and to sit at or after the stored
            // selection on each axis. It also requires that no input source be set, so with a
            // source present this branch returns false. For example, selection (2, 1) with lesson
            // number 3 and task index 1 gives 2 >= 2 and 1 >= 1, which is true.
            taskIndex != null && lessonIndex != null && taskIndex >= inputSelectionBefore.task &&
                lessonIndex >= inputSelectionBefore.lesson && !hasInputSource
        }
    }
}
