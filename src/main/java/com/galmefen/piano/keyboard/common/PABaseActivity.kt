/*
 * Base activity for the app's screens. It forces landscape fullscreen, adds a full-size
 * TopMessageView overlay for MIDI connection banners, and installs a crash handler that restarts
 * the app from the splash screen. The update flow starts in onResume: it builds a fresh popover
 * for popupPresenter and calls checkForPendingAppUpdate. Results come back through
 * handleNewVersionAlertResult, or through onActivityResult and handleAppUpdateResult.
 * PAApp.component must exist before any subclass is constructed. topMessageView only exists once
 * onCreate has run.
 */
package com.galmefen.piano.keyboard.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager
import android.widget.Toast
import androidx.viewbinding.ViewBinding
import animation.AnimationConfig
import app.util.FragmentViewUtils
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.firebase.analytics.FirebaseAnalytics
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.course.model.events.TextEvent
import app.iap.IapManager.IapStatus
import com.galmefen.piano.keyboard.inappupdate.InAppUpdateProtocol.NewVersionAlertResult
import com.galmefen.piano.keyboard.splash.SplashActivity
import com.galmefen.piano.keyboard.tasks.player.PlayerMessageListener
import app.course.CourseManager
import app.core.DisplayUtils
import app.dispatch.AlertDialogTask
import app.dispatch.DialogPresenter
import app.dispatch.Loader
import dispatch.NavigationController
import logging.AppLogger
import app.login.flow.LogoutCallbacks
import app.midi.MidiInputSource
import app.network2.ConnectivityObserver
import app.popover.PopoverDialog
import app.update2.PopupPresenter
import purchase.IapCompleteContent
import androidx.appcompat.app.AppCompatActivity
import app.update.AppUpdateController
import kotlin.system.exitProcess

/**
 * Login, player and dialog callbacks are handled here so every subclass shares the same dialogs
 * and banners; loader hooks default to no-ops.
 */
open class PABaseActivity : AppCompatActivity(), InstallStateUpdatedListener, DialogPresenter, Loader, PlayerMessageListener, LogoutCallbacks {

    /**
     * Assigned in onCreate; observeNetworkConnectivity must not run before that.
     */
    protected lateinit var connectivityLiveData: ConnectivityObserver

    /**
     * Created in onCreate, so onDisplayGlobalTopTextMessage can only run after onCreate.
     */
    protected lateinit var topMessageView: TopMessageView

    lateinit var googleInAppUpdateController: AppUpdateController

    lateinit var navigationController: NavigationController

    lateinit var courseManager: CourseManager

    lateinit var popupPresenter: PopupPresenter

    lateinit var midiKeyboard: MidiInputSource

    /**
     * This runs at construction, before onCreate, so PAApp.component must already exist when
     * any subclass is instantiated.
     */
    init {
        // dependencies come from the app component
        val component = PAApp.component
        googleInAppUpdateController = component.googleInAppUpdateControllerProvider.get()
        navigationController = component.navigationControllerProvider.get()
        courseManager = component.courseManagerProvider.get()
        popupPresenter = component.popupPresenterProvider.get()
        midiKeyboard = component.midiKeyboardProvider.get()
    }

    open fun checkForPendingAppUpdate(checkInProgressDownload: Boolean = true) {
        popupPresenter.checkForPendingAppUpdate(this, checkInProgressDownload) { handleNewVersionAlertResult(it) }
    }

    fun observeNetworkConnectivity(onConnectivityChanged: ((Boolean) -> Unit)? = null) {
        connectivityLiveData.observe(this) { isConnected ->
            onConnectivityChanged?.invoke(isConnected)
        }
    }

    /**
     * The Elvis operator binds tighter than &&, so the check is (extra ?: false) && status !=
     * RECOVER_HOLD. A null intent or a missing extra goes straight to completion.
     */
    fun showIapCompletePopupIfNeeded(intent: Intent?, iapStatus: IapStatus = IapStatus.NONE, completion: (() -> Unit)? = null) {
        if (intent?.getBooleanExtra("showIapCompletePopup", false) ?: false && iapStatus != IapStatus.RECOVER_HOLD) {
            // If the activity is finishing, no popup is shown and completion is never called, but
            // the extra is still cleared.
            if (!isFinishing) {
                val popover = PopoverDialog(IapCompleteContent(popupPresenter.inAppUpdateService), this, null)
                PopoverDialog.configure(popover, completion)
                popover.show()
            }
            // Clearing the extra keeps a later call with the same intent from showing the popup
            // twice.
            intent?.putExtra("showIapCompletePopup", false)
        } else {
            completion?.invoke()
        }
    }

    fun startHomeActivity(initiator: ActivityInitiator, activity: Activity = this) {
        navigationController.startHome(initiator, activity, false)
    }

    /**
     * Only FORCE_UPDATE acts, by re-running the launch version check with an empty callback; every
     * other result is ignored.
     */
    open fun onGoogleUpdateResultCompletion(result: NewVersionAlertResult) {
        when (result) {
            NewVersionAlertResult.FORCE_UPDATE -> popupPresenter.checkNewVersionOnLaunch(this) { }
            else -> Unit
        }
    }

    open fun showLoader() {}

    override fun hideLoader() = Unit

    open val isLoading: Boolean
        get() = false

    /**
     * Does nothing unless the Google update library is enabled. In that case completion is never
     * called.
     */
    open fun handleAppUpdateResult(resultCode: Int, completion: (NewVersionAlertResult) -> Unit) {
        with(googleInAppUpdateController.updateManager) {
            if (globalSettings.newVersionUseGoogleLibrary) {

                val currentUpdateType = updateType()
                if (resultCode != Activity.RESULT_OK) {
                    AppLogger.error(" Update flow failed! Result code: $resultCode")
                    if (currentUpdateType == AppUpdateType.IMMEDIATE) { // a forced update restarts the update flow
                        AppLogger.info("User chose not to update but force update is enabled, start update flow again")
                        completion(NewVersionAlertResult.FORCE_UPDATE)
                    } else {
                        AppLogger.info("User chose not to update, continue to app.")
                        completion(NewVersionAlertResult.CONTINUE)
                    }
                } else {
                    AppLogger.info(" User chose to update app. update type: $currentUpdateType")
                    // A flexible update that was accepted continues into the app. An accepted
                    // IMMEDIATE update calls no completion, so the user stays on this screen while
                    // the update takes over.
                    if (currentUpdateType != AppUpdateType.IMMEDIATE) {
                        AppLogger.info("continue to app, update request triggered and will start shortly (or when wi-fi is available if chosen so by user). User will be notified when the update is ready to be installed.")
                        completion(NewVersionAlertResult.CONTINUE)
                    } else {
                        AppLogger.info("force update request triggered.")
                    }
                }
            }
        }
    }

    /**
     * FORCE_UPDATE feeds its result back into this same method, so the check repeats until it
     * yields CONTINUE or another value. Checking in-progress downloads is skipped on these
     * repeats.
     */
    fun handleNewVersionAlertResult(result: NewVersionAlertResult) {
        when (result) {
            NewVersionAlertResult.CONTINUE -> startHomeActivity(ActivityInitiator.LAUNCHER)
            NewVersionAlertResult.FORCE_UPDATE -> popupPresenter.checkForPendingAppUpdate(this, false) { handleNewVersionAlertResult(it) }
            else -> Unit
        }
    }

    /**
     * Never returns normally, because relaunchFromSplash ends the process.
     */
    fun restartApp() = relaunchFromSplash(this)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for request code 1780 reach the update handling, so the update flow must be
        // launched with that same code.
        if (requestCode == 1780) {
            handleAppUpdateResult(resultCode) { onGoogleUpdateResultCompletion(it) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        /*ANDROID ORIENTATION FIX*/
        super.onCreate(savedInstanceState)
        // On API 26, a landscape request on a translucent window is skipped. Translucency counts
        // only when the attribute resolves to a boolean with nonzero data.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) { // on API 26 the orientation is not set for translucent activities
            val typedValue = TypedValue()
            theme.resolveAttribute(android.R.attr.windowIsTranslucent, typedValue, true)
            if (!(typedValue.type == TypedValue.TYPE_INT_BOOLEAN && typedValue.data != 0)) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        /*END OF ANDROID ORIENTATION FIX*/
        @Suppress("DEPRECATION")
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        FragmentViewUtils.hideSystemBars(window)
        connectivityLiveData = ConnectivityObserver(this)
        val appContext = applicationContext
        // Uses the application context so the handler keeps no reference to this activity. The
        // handler covers uncaught exceptions on every thread, relaunching and killing the process.
        val crashHandler: (Thread, Throwable) -> Unit = { _, _ -> relaunchFromSplash(appContext) }
        Thread.setDefaultUncaughtExceptionHandler(crashHandler)
        with(googleInAppUpdateController.updateManager) {
            if (globalSettings.newVersionUseGoogleLibrary) {
                // Registration here is paired with unregisterListener in onDestroy, under the same
                // settings flag.
                appUpdateManager?.registerListener(this@PABaseActivity)
            }
        }
        FirebaseAnalytics.getInstance(this)
        val inputConnected = midiKeyboard.inputConnected
        // The value is written only when it differs, so an unchanged state does not notify
        // observers again.
        if (inputConnected.value != midiKeyboard.isConnected) {
            inputConnected.value = midiKeyboard.isConnected
        }
        // false shows a lasting "disconnected" banner. true shows "connected" for 3500 ms, then
        // hides it. null is not false, so it shows the connected text and icon without
        // auto-hiding.
        inputConnected.observe(this) { keyboardPlugged ->
            onDisplayGlobalTopTextMessage(
                text = if (keyboardPlugged == false) getString(R.string.keyboard_disconnected) else getString(R.string.keyboard_connected),
                icon = if (keyboardPlugged == false) TextEvent.Icon.MIDI_DISCONNECTED else TextEvent.Icon.MIDI_CONNECTED,
                style = TopMessageView.Style.MIDI_CONNECTION,
                dismiss = keyboardPlugged == true,
                presentAndRelease = if (keyboardPlugged == true) true else null,
                taskWindowHeight = 0
            )
        }
        topMessageView = TopMessageView(this, null)
        topMessageView.bringToFront()
        (window.decorView as ViewGroup).addView(topMessageView)
        topMessageView.layoutParams.apply {
            width = MATCH_PARENT
            height = MATCH_PARENT
        }
    }

    override fun onResume() {
        super.onResume()
        FragmentViewUtils.hideSystemBars(window)
        // A new popover is built on every resume, scaled 1.2 on tablets and 1 otherwise, because
        // onPause drops the previous one.
        val popover = PopoverDialog(
            AnimationConfig().apply { scale = if (DisplayUtils.isTablet(this@PABaseActivity)) 1.2f else 1f },
            this,
            null
        )
        PopoverDialog.configure(popover)
        popupPresenter.updatePresenter = popover
        // Called with no callback, so observing only registers the observer.
        observeNetworkConnectivity()
        checkForPendingAppUpdate()
    }

    override fun onPause() {
        // Dismissing and clearing here keeps the presenter from holding a popover for a paused
        // activity.
        popupPresenter.updatePresenter?.dismiss()
        popupPresenter.updatePresenter = null
        super.onPause()
    }

    override fun onDestroy() {
        with(googleInAppUpdateController.updateManager) {
            if (globalSettings.newVersionUseGoogleLibrary) {
                appUpdateManager?.unregisterListener(this@PABaseActivity)
            }
        }
        super.onDestroy()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            FragmentViewUtils.hideSystemBars(window)
        }
    }

    /**
     * Only the DOWNLOADED status acts. Inside with, this is the update manager, which is passed to
     * the install popup as its second argument.
     */
    override fun onStateUpdate(state: InstallState) {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            with(googleInAppUpdateController.updateManager) {
                if (globalSettings.newVersionUseGoogleLibrary) {
                    // The popup is posted to the UI thread, so this callback can safely arrive on
                    // any thread.
                    runOnUiThread {
                        popupPresenter.showInstallGlobalPopup(this@PABaseActivity, this)
                    }
                }
            }
        }
    }

    /**
     * Running the task on the UI thread lets background callers use presentDialog.
     */
    override fun presentDialog(title: Int, message: Int, positiveBtn: Int, negativeBtn: Int?, positiveAction: (() -> Unit)?) {
        runOnUiThread(
            AlertDialogTask(
                this@PABaseActivity,
                title,
                message,
                positiveBtn,
                negativeBtn,
                positiveAction
            )
        )
    }

    override fun onRequestLogout(positiveAction: () -> Unit) {
        presentDialog(
            title = R.string.confirm_logout,
            message = R.string.session_expires_soon,
            positiveBtn = R.string.yes,
            negativeBtn = R.string.no,
            positiveAction = positiveAction
        )
    }

    override fun onLogoutStart() {
        showLoader()
    }

    override fun onLogoutSuccess(doAfterLogout: (() -> Unit)?) {
        presentDialog(
            message = R.string.logged_out_by_account_expired,
            title = R.string.logged_out_title,
            positiveBtn = R.string.okay,
            negativeBtn = null,
            positiveAction = doAfterLogout
        )
    }

    /**
     * Each failure shows a toast and calls onRetry once, right away, with no delay or retry limit
     * here.
     */
    override fun onLogoutFailed(error: Exception, onRetry: (() -> Unit)?) {
        runOnUiThread {
            Toast.makeText(this, getString(R.string.retrying), Toast.LENGTH_LONG).show()
            onRetry?.invoke()
        }
    }

    override fun onDisplayGlobalTopTextMessage(
        text: String?,
        icon: TextEvent.Icon,
        style: TopMessageView.Style,
        dismiss: Boolean,
        presentAndRelease: Boolean?,
        taskWindowHeight: Int
    ) {
        // presentAndRelease true shows the message and hides it after 3500 ms. Otherwise
        // visibility is simply the opposite of dismiss.
        topMessageView.apply {
            showMessage(text, icon, style, taskWindowHeight, null)
            if (presentAndRelease == true) {
                setMessageVisible(true)
                postDelayed({ setMessageVisible(false) }, 3500)
            } else {
                setMessageVisible(!dismiss)
            }

        }
    }

    /**
     * Does nothing in this class. Overrides stay open, so subclasses can supply task banners.
     */
    override fun onDisplayTaskTopTextMessage(
        text: String?,
        icon: TextEvent.Icon,
        style: TopMessageView.Style,
        dismiss: Boolean,
        presentAndRelease: Boolean?,
        taskWindowHeight: Int,
        absY: Float?
    ) {

    }

    /**
     * Uses LazyThreadSafetyMode.NONE, so the binding must be first read on the main thread, after
     * layoutInflater is usable.
     */
    fun <T : ViewBinding> AppCompatActivity.viewBinding(bindingInflater: (LayoutInflater) -> T): Lazy<T> =
        lazy(LazyThreadSafetyMode.NONE) {
            bindingInflater.invoke(layoutInflater)
        }

}

/** Restarts the app from the splash; the crash handler passes the application context, so it holds no activity. */
private fun relaunchFromSplash(context: Context) {
    // CLEAR_TASK with NEW_TASK removes the existing back stack and lets a non-activity context,
    // such as the application context, start the splash.
    val intent = Intent(context, SplashActivity::class.java)
        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    context.startActivity(intent)
    // The activity is started first so the system receives the intent before this process is
    // killed.
    Process.killProcess(Process.myPid())
    exitProcess(0)
}
