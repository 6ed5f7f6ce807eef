/*
 * Bundles deferred lesson-list animations, logout, purchase start, rate-us popovers and voucher
 * redemption into one Function0 whose invoke runs the branch picked by kind. The three untyped
 * slots hold different objects for each kind and are cast inside the branch. The constructor
 * arguments must therefore match what that kind expects, or invoke throws ClassCastException.
 * Branches chain: kind 4 builds a kind-3 task as its animation callback, and kind 3 then posts a
 * DispatchRunnable. Only kind 6 returns something other than Unit.
 */
package app.network

import android.app.Activity
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import app.backup.ActivityAction
import campaign.CampaignAttributionListener
import app.course.ContinuationTask
import app.dispatch.DispatchRunnable
import logging.AppLogger
import app.login.LoginCoordinator
import app.popover.PopoverDialog
import app.popup2.DelegateHolder
import app.rateus.FilterCallback
import app.core.DisplayUtils
import app.core.TypedHolder
import app.update2.PopupPresenter
import app.util.CommonUtils
import lessons.flow.LessonViewHolder
import lessons.flow.LessonsScrollAction
import com.galmefen.piano.keyboard.course.model.Lesson
import com.galmefen.piano.keyboard.course.model.Task
import com.galmefen.piano.keyboard.lessons.LessonsFragment
import com.galmefen.piano.keyboard.login.LoginActivity
import com.galmefen.piano.keyboard.login.LoginResult
import com.galmefen.piano.keyboard.usage.UsageManager
import com.galmefen.piano.keyboard.vouchers.VoucherifyManager.VoucherEntryType

/**
 * Deferred action whose behaviour is selected by [kind]. The first commit's kinds 0, 1 and 10 were
 * copies of OkHttp's certificate pinner and the navigation library's fragment navigator; the
 * libraries hold them.
 */
class DeferredTask(
    val primary: Any?,
    val secondary: Any?,
    val tertiary: Any?,
    val kind: Int
) :
    Function0<Any?> {

    override fun invoke(): Any? {
        when (this.kind) {
            // Kind 2 expects a LessonsFragment, an ImageView and a LessonsScrollAction. It clears
            // shareData, then fades the image from alpha 1 to 0 over 200 ms, handing the scroll
            // action to animateAlpha.
            2 -> {
                val fragment = this.primary as LessonsFragment
                fragment.shareData = ""
                CommonUtils.animateAlpha(
                    (this.secondary as ImageView),
                    1.0f,
                    0.0f,
                    200L,
                    (this.tertiary as LessonsScrollAction)
                )
                return Unit
            }
            // Kind 3 expects a LessonsFragment, a LessonViewHolder and a String, and kind 4 fills
            // that String with the lesson uid.
            3 -> {
                val itemView = (this.secondary as LessonViewHolder)
                    .itemView
                val fragment = this.primary as LessonsFragment
                fragment.revealFromView(itemView, false, null)
                // The kind-7 DispatchRunnable is posted on the fragment's handler 60 ms later, so
                // it runs after revealFromView has returned.
                fragment.handler.postDelayed(
                    DispatchRunnable(
                        7,
                        fragment,
                        (this.tertiary as String)
                    ),
                    60L
                )
                return Unit
            }
            // Kind 4 expects a LessonsFragment, a Lesson and a LessonViewHolder, and does nothing
            // once the fragment is no longer added.
            4 -> {
                val uid = (this.secondary as Lesson)
                    .uid
                val fragment = this.primary as LessonsFragment
                if (!fragment.isAdded) {
                    return Unit
                }
                val pending = fragment.pendingSetup
                // pendingSetup works as a one-shot latch: the first call sets it to true. Later
                // kind-4 calls do nothing until it is set back to false, so repeated taps start
                // only one reveal.
                if (!pending) {
                    fragment.pendingSetup = !pending
                    fragment.shareData = uid
                    val arguments = fragment.arguments
                    if (arguments != null) {
                        arguments.putString("aklslsForScrolling", fragment.shareData)
                    }
                    val holder = this.tertiary as LessonViewHolder
                    // The reveal waits for this kind-3 task, built with the same fragment, holder
                    // and uid, which runs as the callback of the 100 ms fade of bgForAnimView from
                    // 0 to 1.
                    val revealTask = DeferredTask(
                        fragment,
                        holder,
                        uid,
                        3
                    )
                    CommonUtils.animateAlpha(
                        holder.bgForAnimView,
                        0.0f,
                        1.0f,
                        100L,
                        revealTask::invoke
                    )
                }
                return Unit
            }
            // Kind 5 expects a LoginCoordinator, the LoginActivity and a LoginResult.
            5 -> {
                AppLogger.logger.info("Chose Later, will logout.")
                val coordinator = this.primary as LoginCoordinator
                // A null bridge skips the loader, while a non-null bridge that is not a
                // LoginActivity makes the cast throw.
                val loginActivity = coordinator.bridge as LoginActivity?
                if (loginActivity != null) {
                    loginActivity.showLoader()
                }
                val parseManager = coordinator.parseManager as com.galmefen.piano.keyboard.parse.ParseManager
                val courseManager = coordinator.courseManager as app.course.CourseManager
                val launcher = coordinator.launcher as app.launcher.Launcher
                val activity = this.secondary as LoginActivity
                val logoutTask = parseManager.logout(
                    courseManager,
                    launcher,
                    activity
                )
                // The kind-1 ContinuationTask gets the activity and the LoginResult and runs only
                // once the logout task completes.
                logoutTask.continueWith(
                    ContinuationTask(
                        1,
                        activity,
                        (this.tertiary as LoginResult)
                    )
                )
                return Unit
            }
            // Kind 6 expects a UsageManager, an Activity and a String, and passes on whatever the
            // function from startIapFromTaskEndPopup returns.
            6 -> {
                val usageManager = this.primary as UsageManager
                return usageManager.startIapFromTaskEndPopup((this.secondary as Activity), (this.tertiary as String)).invoke()
            }
            // Kinds 7 and 8 differ only in input. Kind 7 checks a Lesson against the after-lesson
            // marker and rateUsAfterLessonNum with FilterCallback kind 1. Kind 8 checks a Task
            // against the after-task marker and rateUsAfter with FilterCallback kind 0.
            7 -> {
                val controller = (this.primary as PopupPresenter).decider
                val lesson = this.secondary as Lesson
                val policy = controller.lessonFilter
                if (policy.markLessonIfUnshown(
                        lesson,
                        policy.userDefaults.getRateUsShownAfterLesson(),
                        policy.settings.rateUsAfterLessonNum,
                        FilterCallback(policy, 1)
                    )
                ) {
                    val activity = this.tertiary as FragmentActivity
                    // The popover is shown only when the mark call returned true and the activity
                    // is not finishing, since showing a dialog on a finishing activity can fail.
                    if (!activity.isFinishing) {
                        val holder = TypedHolder(
                            (DisplayUtils.isLargeDisplay(activity) || DisplayUtils.isLandscapeDisplay(
                                activity
                            )),
                            ActivityAction(
                                activity,
                                1
                            ),
                            0.toByte()
                        )
                        val dialog = PopoverDialog(
                            holder,
                            activity,
                            null
                        )
                        dialog.configure(null)
                        dialog.show()
                    }
                }
                return Unit
            }
            8 -> {
                val controller = (this.primary as PopupPresenter).decider
                val task = this.secondary as Task
                val policy = controller.lessonFilter
                if (policy.markTaskIfUnshown(
                        task,
                        policy.userDefaults.getRateUsShownAfterTask(),
                        policy.settings.rateUsAfter,
                        FilterCallback(policy, 0)
                    )
                ) {
                    val activity = this.tertiary as FragmentActivity
                    if (!activity.isFinishing) {
                        val holder = TypedHolder(
                            (DisplayUtils.isLargeDisplay(activity) || DisplayUtils.isLandscapeDisplay(
                                activity
                            )),
                            ActivityAction(
                                activity,
                                1
                            ),
                            0.toByte()
                        )
                        val dialog = PopoverDialog(
                            holder,
                            activity,
                            null
                        )
                        dialog.configure(null)
                        dialog.show()
                    }
                }
                return Unit
            }
            // Kind 9 mirrors kind 6, but it takes the UsageManager from a DelegateHolder's target,
            // needs a FragmentActivity and discards the function's result.
            9 -> {
                val delegateHolder = this.primary as DelegateHolder
                val usageManager = delegateHolder.target as UsageManager
                usageManager.startIapFromTaskEndPopup((this.secondary as FragmentActivity), (this.tertiary as String)).invoke()
                return Unit
            }
            else -> {
                // Any kind outside 2 to 9 lands here.
                val logger = AppLogger.logger
                logger.tag("AppsFlyerManager")
                // The primary slot holds the VoucherEntryType and the secondary slot the listener.
                // The tertiary String is passed to redeemVoucher first, ahead of the type.
                val type = this.primary as VoucherEntryType
                logger.info("retrying redeem " + type + " voucher after getting userId.")
                (this.secondary as CampaignAttributionListener)
                    .redeemVoucher((this.tertiary as String), type)
                return Unit
            }
        }
    }
}
