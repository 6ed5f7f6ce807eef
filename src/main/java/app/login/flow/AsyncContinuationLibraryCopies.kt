/*
 * The parts taken out of AsyncContinuation.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 3-8 of the first commit's AsyncContinuation.kt
import analytics.AnalyticsPayload
import analytics.AnalyticsEvent
import analytics.AnalyticsValue
import async.Continuation
import async.Task
import attribution.VoucherifyManagerHolder

// lines 82-139 of the first commit's AsyncContinuation.kt
            else -> {
                // Handles the outcome of a voucher redemption
                val voucherId = extra as String
                val entryType = holder as VoucherEntryType
                val manager = owner as VoucherifyManagerHolder

                if (task.isFailed()) {
                    AppLogger.logger.error("Failed to redeem voucher from $entryType - ${task.error}")
                    val error: Throwable = task.error
                    // The failure event carries the voucher id and entry type, plus the error
                    // message under "error".
                    val voucherInfo = AnalyticsPayload(
                        AnalyticsValue(voucherId, 9),
                        AnalyticsValue(entryType.toString(), 9),
                        0.toByte()
                    )
                    val errorInfo = AnalyticsPayload(AnalyticsValue(756, 9), AnalyticsValue(error.message, 9))
                    val event: TrackedEvent = AnalyticsEvent("voucherError", 12)
                    (event.properties as EventProperties).put("error", errorInfo)
                    (event.properties as EventProperties).put("voucher", voucherInfo)
                    EventTracker.track(event)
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
