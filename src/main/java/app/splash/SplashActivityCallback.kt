/*
 * Handles callbacks from the splash screen, choosing the behaviour by mode and casting its
 * argument to the type that mode expects. Mode 0 receives a Boolean. It either starts the launch
 * sequence, pauses the presenter, or shows a popup. Mode 1 forwards an update result to the
 * activity, and any other mode logs that result before starting the title animation.
 */
package app.splash

import app.dispatch2.ActionDispatcher
import app.launcher.LaunchTask
import app.tasks.ContinuationHandler
import com.galmefen.piano.keyboard.inappupdate.InAppUpdateProtocol.NewVersionAlertResult
import com.galmefen.piano.keyboard.splash.SplashActivity
import logging.AppLogger
import bolts.Continuation
import bolts.Task

class SplashActivityCallback(private val activity: SplashActivity, private val mode: Int) : (Any?) -> Unit {
    override fun invoke(any: Any?) {
        when (mode) {
            0 -> {
                val booleanValue = any as Boolean
                val splashPresenter = activity.splashPresenter
                // True and not paused starts the launch, false pauses the presenter, and true
                // while paused shows the popup.
                if (booleanValue && !splashPresenter.isPaused) {
                    val launcher = activity.settings
                    val logger = AppLogger.instance
                    logger.tag("Launcher")
                    logger.debug("Starting Launch...")
                    // The busy flag makes sure the launch sequence runs only once
                    val busy = launcher.busy
                    val task: Task<Any?>
                    // A repeated call gets an already cancelled task instead of starting a second
                    // launch, and it still reaches the handler below.
                    if (busy.get()) {
                        logger.tag("Launcher")
                        logger.debug("Launch already started, return.")
                        task = Task.cancelled()
                    } else {
                        busy.set(true)
                        // Bolts runs the config load, then step 3, then step 4, which returns a
                        // task. A failure or cancellation skips the later steps.
                        task = launcher.loadConfig().onSuccess(LaunchTask(launcher, 3) as Continuation<Void, Any?>).onSuccessTask(LaunchTask(launcher, 4) as Continuation<Any?, Task<Any?>>)
                    }
                    // continueWith runs on success, failure and cancellation alike, so the
                    // activity handler sees every outcome.
                    task.continueWith(ContinuationHandler(activity, 10))
                } else if (!booleanValue) {
                    // After this, a later true value goes to the popup branch, because the
                    // presenter is now paused.
                    splashPresenter.isPaused = true
                } else {
                    splashPresenter.showPopup(activity, SplashLaunchAction(activity, 1))
                }
            }
            1 -> activity.onGoogleUpdateResultCompletion(any as NewVersionAlertResult)
            else -> {
                val result = any as NewVersionAlertResult
                val logger = AppLogger.instance
                logger.tag("SplashActivity")
                logger.debug("check for new version - result: " + result)
                activity.animateTitleEntry(ActionDispatcher(15, activity, result))
            }
        }
    }

}
