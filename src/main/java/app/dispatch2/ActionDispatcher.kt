package app.dispatch2

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.transition.TransitionManager
import animation.AnimationEndListener
import animation.ProgressAnimation
import app.callbacks.AnimatorCallback
import app.core.DisplayUtils
import app.login.LoginCoordinator
import com.galmefen.piano.keyboard.databinding.FragmentBottomPauseMenuBinding
import app.update2.PopupPresenter
import androidx.core.util.Consumer as ViewCallback
import campaign.CampaignAttributionListener
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.common.ActivityInitiator
import com.galmefen.piano.keyboard.common.TopMessageView
import com.galmefen.piano.keyboard.config.ConfigFile
import com.galmefen.piano.keyboard.course.model.events.TextEvent
import com.galmefen.piano.keyboard.home.HomeActivity
import com.galmefen.piano.keyboard.inappupdate.InAppUpdateProtocol
import com.galmefen.piano.keyboard.lessons.summary.LessonSummaryFragment
import com.galmefen.piano.keyboard.login.LoginActivity
import com.galmefen.piano.keyboard.login.LoginResult
import com.galmefen.piano.keyboard.settings.InputSelectionActivity
import com.galmefen.piano.keyboard.splash.SplashActivity
import com.galmefen.piano.keyboard.tasks.keyboard.KeyboardTaskFragment
import com.galmefen.piano.keyboard.tasks.player.TaskPlayerActivity
import com.galmefen.piano.keyboard.tasks.player.TaskPlayerCallback
import com.galmefen.piano.keyboard.tasks.player.pausemenu.PauseMenuFragment
import com.galmefen.piano.keyboard.tasks.summary.TaskSummaryFragment
import lessons.flow.LessonItemState
import lessons.flow.LessonViewHolder
import lessons.flow.StartLessonArgs
import logging.AppLogger
import org.json.JSONObject

/**
 * Pairs a numeric kind with a target and an argument; invoke casts both to the types that kind
 * expects and runs one action, and any kind without its own branch falls through to the
 * friend-invite retry at the end.
 */
class ActionDispatcher(
    val kind: Int,
    val target: Any?,
    val argument: Any?,
) : () -> Any? {

    @Suppress("UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN", "DEPRECATION")
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                // Kind 0 scrolls the summary list to the item's visibleTaskIndex and turns on the
                // smooth scrollbar only for academy or onboarding items.
                val fragment = target as TaskSummaryFragment
                val adapterItem = argument as LessonItem
                val layoutManager = fragment.layoutManager
                // The scroll to the finished task's row is requested before the smooth-scrollbar
                // flag is set from the item.
                layoutManager.scrollToPosition(adapterItem.visibleTaskIndex)
                layoutManager.isSmoothScrollbarEnabled = adapterItem.isAcademyOrOnboarding()
                Unit
            }
            1 -> {
                // Kind 1 checks two independent extras in turn, a lesson uid and a destination id,
                // so a single intent can trigger both navigations.
                val activity = target as HomeActivity
                val intent = argument as Intent?
                val bundle = intent?.extras
                val obj = bundle?.get("navIntoLessonId")
                val str = obj as? String
                // The lesson opens only for a non-empty uid that the course manager resolves, and
                // only while the current destination id is exactly 2131362326; on any other screen
                // the extra is ignored.
                if (str != null && str.length != 0) {
                    val courseManager = activity.courseManager
                    val lesson = courseManager.findLessonByUid(str)
                    if (lesson != null) {
                        val startLessonArgs = StartLessonArgs(str, false)
                        val navController = activity.navController
                        val lastNavEntry = navController.currentBackStackEntry
                        val entryToLast = lastNavEntry?.destination
                        val destinationId = entryToLast?.id
                        if (destinationId == 2131362326) {
                            activity.navController.navigate(startLessonArgs)
                        }
                    }
                }
                val bundle2 = intent?.extras
                val obj2 = bundle2?.get("navToDestId")
                // A missing or non-Int extra becomes null, which skips the navigation below.
                val num = obj2 as? Int
                // With no back stack entry, id is null, so any non-null navToDestId still
                // navigates; for example, 7 while 7 is shown does nothing, but 7 while 3 is shown
                // navigates.
                val navController2 = activity.navController
                val lastNavEntry2 = navController2.currentBackStackEntry
                val entryToLast2 = lastNavEntry2?.destination
                val id = entryToLast2?.id
                // Navigate only when the requested destination is not already shown
                if (num != null && id != num) {
                    activity.navController.navigate(num, null, null)
                }
                Unit
            }
            5 -> {
                // Kind 5 picks the connecting-line image by lesson parity, puts the state's icon
                // on the mask, then animates a Rect property of the mask over 700 ms.
                val viewHolder = target as LessonViewHolder
                val itemState = argument as LessonItemState
                val lesson = itemState.lesson
                // Even lesson numbers, such as 4, get one line image and odd ones, such as 3, the
                // other, so neighbouring rows alternate.
                val isEven = if (lesson.number % 2 == 0) true else false
                if (isEven) {
                    viewHolder.connectingLine.setImageResource(2131231224)
                } else {
                    viewHolder.connectingLine.setImageResource(2131231225)
                }
                val iconResId = itemState.iconResId()
                val imageView = viewHolder.connectingLineMask
                imageView.setImageResource(iconResId)
                val rect1 = android.graphics.Rect()
                // rect1 receives the mask's currently visible area in its own coordinates; the two
                // copies keep its left, top and bottom and change only the right edge.
                imageView.getLocalVisibleRect(rect1)
                val rect2 = android.graphics.Rect(rect1)
                val rect3 = android.graphics.Rect(rect1)
                rect2.right = 0
                // For a visible rect of (0, 0, 120, 40), the animation runs from (0, 0, 0, 40) to
                // (0, 0, 120, 40); the end right edge is the width, so it matches rect1.right only
                // when left is 0.
                rect3.right = rect1.width()
                // The animated property name is read from a string resource, and ObjectAnimator
                // looks up the setter on the image view by that name.
                val string = imageView.context.getString(2131952090)
                val objectAnim = android.animation.ObjectAnimator.ofObject(
                    imageView, string, android.animation.RectEvaluator(), rect2, rect3
                )
                objectAnim.duration = 700L
                objectAnim.startDelay = 0L
                objectAnim.addListener(AnimatorCallback(imageView, 2))
                objectAnim.start()
                Unit
            }
            6 -> {
                // Kind 6 starts a delayed transition on the root before the consumer runs, so the
                // view changes the consumer makes are animated with the enter transition; calling
                // accept first would apply them without animation.
                val fragment = target as LessonSummaryFragment
                val view = fragment.rootView
                val transition = fragment.createEnterTransition()
                TransitionManager.beginDelayedTransition(view, transition)
                val consumer = argument as ViewCallback<View>
                consumer.accept(fragment.rootView)
                Unit
            }
            7 -> {
                val logger = AppLogger.logger
                logger.log("Chose retry sync new user.")
                // Kind 7 retries a new user's account sync: the loader is shown when the bridge is
                // set, and the cast requires it then to be a LoginActivity; with a null provider
                // only the loader is shown and no sync starts.
                val loginCoordinator = target as LoginCoordinator
                val bridge = loginCoordinator.bridge
                val loginActivity = bridge as LoginActivity?
                if (loginActivity != null) {
                    loginActivity.showLoader()
                }
                val result = argument as LoginResult
                val provider = result.provider
                if (provider != null) {
                    val completionHandler = result.completion
                    loginCoordinator.syncAccount(completionHandler as (Any?) -> Unit, provider)
                }
                Unit
            }
            8 -> {
                // Kind 8 hands the campaign JSON to the config file and returns its result
                // unchanged.
                val configFile = target as ConfigFile
                val jsonObject = argument as JSONObject
                configFile.parseCampaignConfig(jsonObject)
            }
            9 -> {
                // Kind 9 checks whether the task progress bar is full, e.g. progress 100 of max
                // 100, and if so runs a linear 1200 ms ProgressAnimation built from the current
                // progress and timeLeftSeconds, e.g. 100f and 30f, with the callback attached
                // through an end listener; at 80 of 100 the callback runs at once without
                // animation.
                val activity = target as TaskPlayerActivity
                val progressBar = activity.taskProgressBar
                val progress = activity.taskProgressBar.progress
                val max = progressBar.max
                val taskPlayerCallback = argument as TaskPlayerCallback
                if (progress == max) {
                    val progressBar = activity.taskProgressBar
                    val f = progressBar.progress.toFloat()
                    val timeLeft = activity.timeLeftSeconds
                    val timeLeftF = timeLeft.toFloat()
                    val progressAnim = ProgressAnimation(progressBar, f, timeLeftF)
                    val adapter = TaskPlayerCallback(taskPlayerCallback, 2)
                    val listener = AnimationEndListener(adapter)
                    progressAnim.setAnimationListener(listener)
                    progressAnim.setDuration(1200L)
                    progressAnim.interpolator = android.view.animation.LinearInterpolator()
                    val androidView = activity.taskProgressBar
                    androidView.startAnimation(progressAnim)
                } else {
                    taskPlayerCallback.invoke()
                }
                Unit
            }
            10 -> {
                // Kind 10 reads panel visibility from the target binding in order (0 is
                // View.VISIBLE): a visible content panel applies troubleshoot settings, a visible
                // mode panel goes back to the main menu, and otherwise the resume button is
                // clicked.
                val binding = target as FragmentBottomPauseMenuBinding
                val toolsBinding = binding.contentBinding
                val contentRoot = toolsBinding.root
                val contentVisibility = contentRoot.visibility
                val fragment = argument as PauseMenuFragment
                if (contentVisibility == 0) {
                    fragment.applyTroubleShootSettings()
                } else {
                    val modeBinding = binding.modeBinding
                    val modeRoot = modeBinding.root
                    val modeVisibility = modeRoot.visibility
                    if (modeVisibility == 0) {
                        // Return from a sub menu to the main pause menu
                        val btnBinding = fragment.binding
                        val modeBtnRoot = btnBinding.contentBinding.root
                        app.util.ViewUtils.setVisibleOrGone(modeBtnRoot, false)
                        val advancedBtnRoot = btnBinding.modeBinding.root
                        app.util.ViewUtils.setVisibleOrGone(advancedBtnRoot, false)
                        val normalBtnRoot = btnBinding.containerPauseMenu
                        app.util.ViewUtils.setVisibleOrGone(normalBtnRoot, true)
                        val normalRgtRoot = btnBinding.btnResume
                        app.util.ViewUtils.setVisibleOrGone(normalRgtRoot, true)
                    } else {
                        val closeBinding = binding.btnResume
                        closeBinding.performClick()
                    }
                }
                Unit
            }
            11 -> {
                // Kinds 11 and 12 open through the presenter's managers with the given activity
                // and differ only in the last flag, true for 11 and false for 12.
                val mgr = target as PopupPresenter
                val selrovexManager = mgr.selrovexManager
                val navigationController = mgr.navigationController
                selrovexManager.openSelrovex(argument as Activity, navigationController, true)
                Unit
            }
            12 -> {
                val mgr = target as PopupPresenter
                val selrovexManager = mgr.selrovexManager
                val navigationController = mgr.navigationController
                selrovexManager.openSelrovex(argument as Activity, navigationController, false)
                Unit
            }
            14 -> {
                (target as InputSelectionActivity).hideOptionsAndScroll(argument as View)
                Unit
            }
            15 -> {
                // Kind 15 acts only on CONTINUE: it starts the home activity with the LAUNCHER
                // initiator while the app is in the foreground, only logs while it is in the
                // background, and any other alert result does nothing.
                val activity = target as SplashActivity
                val result = argument as InAppUpdateProtocol.NewVersionAlertResult
                if (result == InAppUpdateProtocol.NewVersionAlertResult.CONTINUE) {
                    if (PAApp.isInForeground) {
                        val lg = AppLogger.logger
                        lg.setTag("SplashActivity")
                        val isAppResumed = PAApp.isInForeground
                        val msg = "app is in foreground, navigate to home. [isAppResumed: " + isAppResumed + "]"
                        lg.log(msg)
                        activity.startHomeActivity(ActivityInitiator.LAUNCHER, activity)
                    } else {
                        val lg = AppLogger.logger
                        lg.setTag("SplashActivity")
                        val isAppResumed = PAApp.isInForeground
                        val msg = "app is in background, won't start home screen until resumed. [isAppResumed: " + isAppResumed + "]"
                        lg.log(msg)
                    }
                }
                Unit
            }
            16 -> {
                // Kind 16 shows the event's text only when the fragment has a player activity; y
                // stays 0 when the fragment has no view, and heightDp stays null when it has no
                // context.
                val fragment = target as KeyboardTaskFragment
                val playerActivity = fragment.taskPlayerActivity
                if (playerActivity != null) {
                    val event = argument as TextEvent
                    val localizedText = event.resource?.localizedText
                    val icon = event.icon
                    val style = TopMessageView.Style.KEYBOARD_TASK
                    val dismiss = event.dismiss
                    var y = 0
                    if (fragment.view != null) {
                        val container = fragment.getTaskKeyboardViewContainer()
                        val containerTop = container.top
                        y = containerTop
                    }
                    var heightDp: Float? = null
                    val context = fragment.context
                    if (context != null) {
                        // Half of the space between the keyboard container and the bottom of the screen
                        val displaySize = DisplayUtils.getDisplaySize(context)
                        val screenY = displaySize.y
                        val container2 = fragment.getTaskKeyboardViewContainer()
                        val containerTop2 = container2.top
                        // For example, a display height of 2000 with the container top at 1400
                        // gives 600, so heightDp becomes 300.
                        val heightPx = screenY - containerTop2
                        val heightPxF = heightPx.toFloat()
                        heightDp = heightPxF / 2.0f
                    }
                    (playerActivity as TaskPlayerActivity).showLocalizedText(localizedText, icon, style, dismiss,
                            y, heightDp)
                }
                Unit
            }
            else -> {
                // Any unmatched kind retries claiming a friend invite: the target must be a
                // CampaignAttributionListener and the argument a string-keyed map, which is passed
                // unchanged to claimReferral.
                val logger = AppLogger.logger
                logger.setTag("AppsFlyerManager")
                logger.log("retrying claim friend invite after getting userId and config.")
                val campaignAttributionListener = target as CampaignAttributionListener
                val resendData = argument as Map<String, Any?>
                campaignAttributionListener.claimReferral(resendData)
                Unit
            }
        }
    }
}
