/*
 * Holds the app's managers and coordinates the content loading that follows the campaign config.
 * Because init registers the launcher with the config file, onCampaignConfigReady is called when
 * campaign data is ready. That method takes the next queued job into pendingCampaignJob, and
 * LaunchTask later runs it. When the app is visible and the job has not yet run, the job starts in
 * the background, followed by startFollowUpTasks. startFollowUpTasks loads the content in parallel
 * and then runs CourseTask at stage 0. Among the IAP callbacks, only the product-details response
 * does anything, and only for premium users.
 */
package app.launcher

import android.os.Handler
import app.dispatch.RunnableDispatcher
import app.course.CourseManager
import app.iap.IapManager
import logging.AppLogger
import app.onboarding.OnBoardingManager
import app.purchase.PurchaseHolder
import bolts.Continuation
import bolts.Task
import com.galmefen.iap.IAPProductDetails
import com.galmefen.iap.IAPReceipt
import com.galmefen.iap.IAPResult
import com.galmefen.iap.IAPStateListener
import com.galmefen.iap.IAPUser
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.config.ConfigFile
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.parse.ParseManager
import com.galmefen.piano.keyboard.usage.UsageManager
import java.util.concurrent.atomic.AtomicBoolean

class Launcher(
    val app: PAApp,
    val courseManager: CourseManager,
    val remoteTextManager: PurchaseHolder,
    val settings: GlobalSettings,
    val userDefaults: UserDefaults,
    val parseManager: ParseManager,
    val iapManager: IapManager,
    val onBoardingManager: OnBoardingManager,
    val configFile: ConfigFile,
    val usageManager: UsageManager
) : IAPStateListener, ConfigFile.IBiCampaignListener {
    val busy = AtomicBoolean()
    /**
     * Set on each campaign-ready callback and read by LaunchTask's default stage; it is null when
     * the job queue was empty.
     */
    var pendingCampaignJob: ConfigFile.UpdateCampaignJob? = null
    fun loadConfig(): Task<Void> {
        val log = AppLogger.log
        log.tag("Launcher")
        log.info("starting config task")

        // The config task is returned without any chained steps, so the caller decides what runs
        // after it.
        return configFile.getConfigAsync()
    }

    fun startFollowUpTasks(): Task<Void> {
        val log = AppLogger.log
        log.tag("Launcher")
        log.info("Starting campaign config followup tasks" + if (PAApp.isVisible) " in background..." else "...")

        log.tag("Launcher")
        log.info("starting course task")

        // The course task is kept as its own value so that CourseTask can read its Course result
        // once all loads are done.
        val course = courseManager.fetchCourse()

        val tasks = listOf(
            remoteTextManager.load(),
            iapManager.fetchIapIdentifiers(),
            iapManager.fetchIapStylesConfig(),
            onBoardingManager.loadOnBoarding(),
            course
        )
        // onSuccessTask skips CourseTask if any load failed; the failure then passes through to
        // the returned task.
        return Task.whenAll(tasks).onSuccessTask(CourseTask(
            this,
            course,
            0
        ) as Continuation<Void, Task<Void>>)
    }

    override fun onAcknowledgeOnRemoteServer(receipt: IAPReceipt) {

    }

    override fun onBillingServiceDisconnected() {

    }

    override fun onBillingSetupCompleted() {

    }

    override fun onBillingSetupFailed(result: IAPResult) {
    }

    override fun onCampaignConfigReady() {
        val log = AppLogger.log
        log.tag("Launcher")
        log.info("onCampaignConfigReady")

        // poll returns null on an empty queue, and each call replaces whatever job was stored
        // before.
        pendingCampaignJob = configFile.postLaunchJobs.poll() as ConfigFile.UpdateCampaignJob?

        pendingCampaignJob?.run {

            // Inside run, this refers to the job; a job that is not started here stays stored for
            // LaunchTask to run.
            if (!executed && PAApp.isVisible) {
                // run the campaign job in the background, then start the follow-up tasks
                Task.call(PendingResult(this, 3), Task.BACKGROUND_EXECUTOR)
                    .onSuccessTask(LaunchTask(this@Launcher, 2) as Continuation<Any?, Task<Void>>)
            }
        }

    }

    override fun onLaunchBillingFlowResponse(result: IAPResult) {

    }

    override fun onProductDetailsResponse(result: IAPResult, prodDetailsList: List<IAPProductDetails>?) {
        if (iapManager.isPremium()) {

            // Handler() binds to the calling thread's Looper and throws if that thread has none;
            // the dispatch runs after 850 ms.
            Handler().postDelayed(RunnableDispatcher(this, 18), 850)
        }
    }

    override fun onPurchasesUpdatedResponse(result: IAPResult, purchaseList: List<IAPReceipt>?) {

    }

    override fun onRevokeSubscription(receipt: IAPReceipt) {

    }

    override fun onUserDataUpdatedResponse(result: IAPResult, user: IAPUser?) {

    }

    init {
        // The properties are declared above init, so they are already set when the observer is
        // registered.
        configFile.addCampaignDataReadyObserver(this)
    }
}
