package app.login.flow

import analytics.AnalyticsEvent
import bolts.Continuation
import bolts.Task
import attribution.VoucherifyManagerHolder
import com.galmefen.piano.keyboard.login.LoginProvider
import com.galmefen.piano.keyboard.login.LoginResult
import com.galmefen.piano.keyboard.parse.ParseManager
import com.galmefen.piano.keyboard.vouchers.VoucherifyManager.VoucherEntryType
import com.galmefen.piano.keyboard.vouchers.VoucherifyManager.VoucherResult
import app.login.LoginCoordinator
import app.course.CourseManager
import kotlin.jvm.internal.Ref
import app.launcher.Launcher
import logging.AppLogger
import app.onboarding.OnBoardingController
import reporting.TaskErrorReporter
import app.network.DeferredTask
import analytics.AnalyticsLogger

/**
 * Continuation shared by several task chains. The mode decides how holder, owner and extra are
 * cast, so a mismatched combination throws ClassCastException when the task completes.
 */
class AsyncContinuation(
    val holder: Any?,
    val owner: Any?,
    val extra: Any?,
    val mode: Int
) : Continuation<Any?, Any?> {

    override fun then(task: Task<Any?>): Any? {
        when (mode) {
            0 -> {
                // Continues after the user data sync
                val callback = holder as ((LoginResult) -> Unit)?
                val loginProvider = extra as LoginProvider

                if (task.isFaulted) {
                    AppLogger.logger.error("Failed to sync user data: ${task.error}")
                    TaskErrorReporter.report(task)

                    // With no callback the failure is only logged and reported, and null is
                    // returned. The error result carries userExisted true and the same callback as
                    // its completion.
                    return callback?.let {
                        it.invoke(LoginResult.ERROR_SYNC_USER.apply {
                            message = "Failed to sync user data."
                            provider = loginProvider
                            userExisted = true
                            completion = it
                        })
                    }
                } else {
                    callback?.let {
                        it.invoke(LoginResult.SUCCESS.apply {
                            userExisted = true
                        })
                    }
                    (owner as LoginCoordinator).onSignInComplete(loginProvider.value, true)
                    return Unit
                }
            }

            1 -> {
                val previousTask = extra as Task<*>
                // The previous task goes along with the current one, so the helper sees both
                // results.
                return ParseManager.onCourseTaskCompleted(holder as ParseManager, owner as CourseManager, previousTask, task)
            }

            2 -> {
                val launcher = extra as Launcher
                return ParseManager.onLauncherTaskCompleted(holder as Ref.ObjectRef<*>, owner as CourseManager, launcher, task)
            }

            else -> {
                // Handles the outcome of a voucher redemption
                val voucherId = extra as String
                val entryType = holder as VoucherEntryType
                val manager = owner as VoucherifyManagerHolder

                if (task.isFaulted) {
                    AppLogger.logger.error("Failed to redeem voucher from $entryType - ${task.error}")
                    val error: Throwable = task.error
                    // The failure event carries the voucher id and entry type, plus the error
                    // message under "error".
                    val voucherInfo = AnalyticsEvent(
                        AnalyticsEvent(voucherId, 9),
                        AnalyticsEvent(entryType.toString(), 9),
                        0.toByte()
                    )
                    val errorInfo = AnalyticsEvent(AnalyticsEvent(756, 9), AnalyticsEvent(error.message, 9))
                    val event: AnalyticsEvent = AnalyticsEvent("voucherError", 12)
                    (event.params as AnalyticsEvent).put("error", errorInfo)
                    (event.params as AnalyticsEvent).put("voucher", voucherInfo)
                    AnalyticsLogger.track(event)
                } else {
                    when (task.result as VoucherResult?) {
                        VoucherResult.ERROR -> {
                            // An ERROR result queues a DeferredTask with the same entry type and
                            // voucher id to run once the user is ready.
                            manager.userManager.doAfterUserReady.add(DeferredTask(entryType, manager, voucherId, 11))
                        }

                        null -> throw NoWhenBranchMatchedException()

                        else -> {
                            AppLogger.logger.info("AppsFlyer $entryType voucherID redeemed successfully")
                        }
                    }
                }

                // The redeeming flag is cleared on every outcome, failure included, before
                // listeners are updated.
                manager.isRedeeming.set(false)

                for (listener in manager.listeners) {
                    // Every listener is cast to OnBoardingController, so any other listener type
                    // throws here.
                    val controller = listener as OnBoardingController
                    AppLogger.logger.tag("OnBoardingActivityVC")
                    AppLogger.logger.info("onVoucherRedeemCompleted")
                    val appsFlyerManager = controller.appsFlyerManager
                    appsFlyerManager.listeners.remove(controller)
                    val timer = controller.timer
                    timer.cancel()
                    // cancel stops the timer's scheduled work, and purge drops the cancelled tasks
                    // from its queue.
                    timer.purge()
                }

                return Unit
            }
        }
    }
}
