/*
 * Handles a finished Bolts task in one of ten numbered ways, or a fallback, chosen by the branch
 * number, casting the payload to whatever that branch needs. Branch 0 turns an HTTP course
 * response into CourseData over a little-endian flatbuffer. The other branches set a view
 * background, retry a failed Parse save, finish a sign-out, log a purchase acknowledgment, pass
 * the task to User or ParseManager, store a fetched result on a holder, or finish the splash
 * launch. A payload of the wrong type fails its cast only when the task completes.
 */
package app.tasks

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import analytics.AnalyticsLogger
import app.purchase.PurchaseHolder
import bolts.Continuation
import bolts.Task
import app.course2.CourseBuffer
import app.course2.CourseData
import analytics.AnalyticsEvent
import app.home.drawer.HomeSideMenuViewModel
import logging.AppLogger
import okhttp3.Response
import app.onboarding.OnBoardingManager
import com.galmefen.piano.keyboard.remoteText.model.RemoteText
import app.session.CourseSession
import app.splash.SplashActivityCallback
import app.splash.SplashLaunchAction
import com.parse.ParseObject
import com.galmefen.iap.IAPReceipt
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.boarding.model.OnBoardingModel
import com.galmefen.piano.keyboard.parse.ParseManager
import com.galmefen.piano.keyboard.parse.user.User
import com.galmefen.piano.keyboard.splash.SplashActivity
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * The payload holds the object a branch acts on, and the branch number picks the handling; any
 * value other than 0 to 9 goes to the splash-launch handling.
 */
class ContinuationHandler(@JvmField val payload: Any?, @JvmField val branch: Int) : Continuation<Any?, Any?> {
    override fun then(task: Task<Any?>): Any? {
        when (branch) {
            0 -> {
                val response = task.result as Response
                val session = payload as CourseSession
                // The Last-Modified header is saved as courseConfigId, or an empty string when it
                // is missing. The refetch flag is cleared before the body is checked, so a failure
                // below still leaves the course marked as fetched.
                session.userDefaults.savePrefs(
                    "courseConfigId",
                    response.header("Last-Modified")
                        ?: "")
                session.userDefaults.shouldRefetchCourse = false
                val body = response.body
                if (body == null) {
                    throw Exception("Course response code " +
                            response.code
                    )
                }
                // contentLength is -1 when the length is unknown; the Int.MAX_VALUE guard is
                // needed because the whole body must fit in one byte array.
                val contentLength = body.contentLength()
                if (contentLength > Int.MAX_VALUE) {
                    throw IOException("Cannot buffer entire body for content length: $contentLength")
                }
                val bytes = body.source().use { source -> source.readByteArray() }
                val bytesLen = bytes.size
                // A known length must equal the bytes read: for example, Content-Length 1024 with
                // 1000 bytes read throws. A length of -1 skips this check.
                if (contentLength != -1L && contentLength != bytesLen.toLong()) {
                    throw IOException("Content-Length ($contentLength) and stream length (" + bytesLen + ") disagree")
                }
                val startTs = System.currentTimeMillis()
                val buf = ByteBuffer.wrap(bytes)
                val courseBuffer = CourseBuffer()
                // The byte order must be set before getInt, because flatbuffer offsets are
                // little-endian.
                buf.order(ByteOrder.LITTLE_ENDIAN)
                // the flatbuffer starts with the offset of its root table
                val offset = buf.getInt(buf.position())
                // After wrap the position is 0, so the root table starts at the stored offset; for
                // example, a stored 12 means the table begins at byte 12 of the same array.
                courseBuffer.init(buf.position() + offset, buf)
                val flatbuffer = CourseData(courseBuffer)
                // Only the time to wrap the buffer is measured here, not the download or the read.
                AppLogger.info("flatbuffers " +
                        (System.currentTimeMillis() - startTs) +
                        "ms [buffer size: " +
                        buf.array().size +
                        "]")
                return flatbuffer
            }
            1 -> {
                val bitmap = task.result as Bitmap
                val rootView = payload as View
                val resources: Resources = rootView.getContext().getResources()
                // BitmapDrawable takes the view's resources, so the bitmap is scaled for the
                // device's density.
                rootView.setBackground(BitmapDrawable(resources, bitmap))
                return Unit
            }
            2 -> {
                // Branch 2 acts only on failure, queueing the object with saveEventually so the
                // save is tried again later; a successful save needs nothing.
                if (task.isFaulted) {
                    val error = task.error
                    val parseObject = payload as ParseObject
                    AppLogger.warning("Failed to save " + parseObject + " in background, fallback to saveEventually. " + error)
                    parseObject.saveEventually()
                }
                return Unit
            }
            3 -> {
                // The sign-out event is logged before the outcome is checked, so failed attempts
                // are counted too.
                AnalyticsLogger.log(AnalyticsEvent("signOut", 22))
                val failed = task.isFaulted
                val viewModel = payload as HomeSideMenuViewModel
                if (failed) {
                    AppLogger.severe("Logout failed: " + task.error)
                    AppLogger.logError(task.error)
                    // On failure the activity gets a retry callback that calls logout(false); when
                    // no activity is attached, this returns null.
                    return viewModel.activity?.onLogoutFailed(task.error) { viewModel.logout(false) }
                }
                val userManager = viewModel.iapManager
                // After a successful logout the voucher is cleared and referral state is
                // recomputed. It is active only if a forced premium expiry exists and is later
                // than settings.now(); otherwise it is false.
                userManager.activateVoucher(null)
                val forcePremiumExpirationDate = userManager.parseManager.forcePremiumExpirationDate
                val userDefaults = userManager.userDefaults
                if (forcePremiumExpirationDate != null) {
                    userDefaults.setReferralActive(null, forcePremiumExpirationDate.after(userManager.settings.now()))
                } else {
                    userDefaults.setReferralActive(null, false)
                }
                // Purchase state is announced after the referral flag is written, so listeners see
                // the new value.
                userManager.notifyPurchaseState()
                return viewModel.activity?.onLogoutSuccess(null)
            }
            4 -> {
                // Branch 4 only logs; on success the payload must be an IAPReceipt and the result
                // a Response whose code is reported.
                if (task.isFaulted) {
                    AppLogger.info("onAcknowledgeOnRemoteServer Failed: " + task.error)
                } else {
                    AppLogger.info("Updated remote server of purchase " + (payload as IAPReceipt).sku +
                            ". responseCode=" + (task.result as Response).code)
                }
                return Unit
            }
            5 -> {
                // Branches 5 to 7 hand the task to static handlers with the cast payload; branches
                // 6 and 7 accept a null payload.
                return User.onTaskCompleted(payload as User, task)
            }
            6 -> {
                return ParseManager.clearLocalDb(payload as Task<*>?, task)
            }
            7 -> {
                return ParseManager.logSaveEventuallyFailure(payload as String?, task)
            }
            8 -> {
                // Branches 8 and 9 store the nullable result on the payload and also return it, so
                // later continuations in the chain receive it.
                val receipt = task.result as RemoteText?
                (payload as PurchaseHolder).receipt = receipt
                return receipt
            }
            9 -> {
                val model = task.result as OnBoardingModel?
                (payload as OnBoardingManager).model = model
                return model
            }
            else -> {
                // A cancelled launch only logs, and the payload is not cast in that case.
                if (task.isCancelled) {
                    AppLogger.tag("SplashActivity")
                    AppLogger.warning("Launch cancelled. do nothing.")
                } else {
                    val failed = task.isFaulted
                    val activity = payload as SplashActivity
                    if (failed) {
                        AppLogger.tag("SplashActivity")
                        // cause is null when the error has no cause, and it then prints as null in
                        // the log.
                        val cause = task.error.cause?.let { it.stackTraceToString() }
                        val error = task.error.stackTraceToString()
                        AppLogger.severe("launch failed, cause: " + cause + "\n Error: " + error)
                        // This continuation may run off the main thread, so the retry popup is posted
                        // to the activity.
                        activity.runOnUiThread { activity.splashPresenter.showPopup(activity, SplashLaunchAction(activity, 1)) }
                    } else {
                        // launchCompleted is set first, before the analytics event and the update
                        // check.
                        PAApp.launchCompleted = true
                        AppLogger.tag("SplashActivity")
                        AppLogger.info("launch completed successfully")
                        // The app state records whether the app was in the foreground when launch
                        // ended; it is nested under launch in the appReady event's params.
                        val appState = if (PAApp.isInForeground) "foreground" else "background"
                        val label = appState
                        val launchPayload = AnalyticsEvent(9).putString("appState", label)
                        val event = AnalyticsEvent("appReady", 2)
                        (event.params as AnalyticsEvent).put("launch", launchPayload)
                        AnalyticsLogger.log(event)
                        // The launch may end off the main thread: the update check (its popup, then the next screen) runs on the activity's.
                        activity.runOnUiThread { activity.popupPresenter.checkNewVersionOnLaunch(activity, SplashActivityCallback(activity, 2)) }
                    }
                }
                return Unit
            }
        }
    }
}
