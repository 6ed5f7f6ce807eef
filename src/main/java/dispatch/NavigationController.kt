/*
 * Picks which screen to open when the app starts or when a lesson, task or selrovex entry is asked
 * for, builds the intent through ErrorSink and usually finishes the calling activity. startHome
 * tries its options in a fixed order: onboarding, then the launch-time IAP screen, then a one-time
 * start based on the piano experience level from parseManager matched against
 * settings.userExperience, and finally plain home. startTask falls back to startLesson, which
 * falls back to home. Setting userDefaults.userPianoExperienceUsed is what keeps the
 * experience-based start from running more than once.
 */
package dispatch

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import analytics.AnalyticsLogger
import app.course.CourseManager
import app.iap.IapManager
import logging.AppLogger
import app.login.ErrorSink
import app.selrovex.SelrovexManager
import com.galmefen.piano.keyboard.bi.BIManager
import com.galmefen.piano.keyboard.boarding.OnBoardingActivity
import com.galmefen.piano.keyboard.common.ActivityInitiator
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.course.model.Task
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragmentVC
import com.galmefen.piano.keyboard.iap.model.IapConfigParams
import com.galmefen.piano.keyboard.parse.ParseManager
import com.galmefen.piano.keyboard.usage.UsageManager

/**
 * Keeps no state of its own; each decision reads the injected managers and stored preferences at
 * call time.
 */
class NavigationController(
    val userDefaults: UserDefaults,
    val settings: GlobalSettings,
    val iapManager: IapManager,
    val parseManager: ParseManager,
    val courseManager: CourseManager,
    val selrovexManager: SelrovexManager,
    val usageManager: UsageManager) {


    fun startHome(initiator : ActivityInitiator, activity: Activity, clearTop: Boolean) {
        AppLogger.setTag(PA_NAVIGATION_CONTROLLER_TAG).log("starting home activity...")

        AppLogger.setTag(PA_NAVIGATION_CONTROLLER_TAG).log("check if to show onboarding")
        // All four checks must pass for onboarding, so launchCount 2 can show it while launchCount
        // 3 never does, and a call coming from onboarding itself never loops back into it.
        if(!userDefaults.skipOnBoarding
            && initiator != ActivityInitiator.ON_BOARDING
            && !settings.onboardingDisabled
            && userDefaults.launchCount <= 2) {
            activity.startActivity(Intent(activity, OnBoardingActivity::class.java))
            AppLogger.setTag(PA_NAVIGATION_CONTROLLER_TAG).log("launching Onboarding activity")
        } else {
            AppLogger.setTag(PA_NAVIGATION_CONTROLLER_TAG).log("check if to show Iap on launch")
            // Because && stops at the first false, showIapScreen runs only after the launcher,
            // skip-onboarding and usage-lock checks pass, and subscriptionIsOnHold is read only
            // when showIapScreen returned true. When the whole condition holds, this method starts
            // no other activity.
            if (initiator == ActivityInitiator.LAUNCHER
                && userDefaults.skipOnBoarding
                && !usageManager.shouldLockUsage
                && iapManager.showIapScreen(activity, BIManager.IapContext.APP_LAUNCH.value, IapConfigParams.IapAction.APP_LAUNCH)
                && !userDefaults.subscriptionIsOnHold) {
                AppLogger.setTag(PA_NAVIGATION_CONTROLLER_TAG).log("launching IAP activity on launch")
            } else {
                AppLogger.setTag(PA_NAVIGATION_CONTROLLER_TAG).log("check if to show user experience")

                var experienceLevel : Int? = null
                // The level is fetched only while the experience start is still unused, so once
                // the flag is set experienceLevel stays null and the default home opens.
                if (!userDefaults.userPianoExperienceUsed) {
                    experienceLevel = parseManager.userPianoExperience?.toInt()
                }
                var startedFromExperience = false
                if (experienceLevel != null
                    && settings.userExperience?.any { it.level?.toInt() == experienceLevel &&
                            (it.revealProgressToLevel != null || it.autoStart != null) } == true) {

                    // This repeats the predicate of the any() above, so it finds the first entry
                    // with that level and at least one of the two fields. When an entry has both,
                    // revealProgressToLevel wins and autoStart is ignored.
                    val experience = settings.userExperience!!.find { it.level?.toInt() == experienceLevel &&
                            (it.revealProgressToLevel != null || it.autoStart != null) }
                    val revealProgress = experience?.revealProgressToLevel
                    if (revealProgress != null) {
                        userDefaults.userPianoExperienceUsed = true

                        AppLogger.setTag(PA_NAVIGATION_CONTROLLER_TAG).log("launching Lessons activity with param revealProgressToLevel")
                        activity.startActivity(ErrorSink.createHomeIntent(activity, clearTop, level = revealProgress))
                        startedFromExperience = true
                    } else {
                        // autoStart holds list indexes, and getOrNull turns an out-of-range index
                        // into null. For example, lesson 5 with only 3 lessons loaded yields no
                        // task, so home opens, the flag stays unset and the next launch tries
                        // again.
                        experience?.autoStart?.let { autoStart ->
                            // find the task by lesson and task indexes
                            var task : Task? = null
                            val foundLesson =
                                courseManager.lessons.getOrNull(autoStart.lesson)
                            if (foundLesson != null) {
                                task =
                                    foundLesson.tasks.getOrNull(autoStart.task)
                            }
                            if (task != null) {
                                userDefaults.userPianoExperienceUsed = true

                                AppLogger.setTag(PA_NAVIGATION_CONTROLLER_TAG).log("launching Lessons activity with param autoStart")
                                activity.startActivity(ErrorSink.createTaskIntent(activity, task.uid, HomeSideMenuFragmentVC.Categories.ONBOARDING.value, clearTop))
                                startedFromExperience = true
                            }
                        }
                    }
                }

                if (startedFromExperience) {
                    AppLogger.setTag(PA_NAVIGATION_CONTROLLER_TAG).log("launching lessons activity based on user experience")
                } else {
                    AppLogger.setTag(PA_NAVIGATION_CONTROLLER_TAG).log("launching default activity, initiator: $initiator")
                    activity.startActivity(ErrorSink.createHomeIntent(activity, clearTop))
                }
            }
        }
        // Runs after every branch above, including the IAP branch that starts nothing here.
        activity.finish()
    }

    /**
     * Opens the lesson screen only for a known lesson that may be entered; an unknown uid or a
     * locked lesson gives plain home. In both cases the caller is finished.
     */
    fun startLesson(activity: FragmentActivity, lessonUid: String, clearTop: Boolean) {
        val lesson = courseManager.findLessonByUid(lessonUid)

        AppLogger.setTag(PA_NAVIGATION_CONTROLLER_TAG).log("startLesson: lesson $lesson may enter: ${lesson?.mayEnter}")

        if(lesson != null && lesson.mayEnter) {
            // last argument is the id of the screen to open
            activity.startActivity(ErrorSink.createHomeIntent(activity, clearTop, -1, lessonUid, 2131362317))
        } else {
            activity.startActivity(ErrorSink.createHomeIntent(activity, clearTop))
        }
        activity.finish()
    }

    fun startTask(activityInitiator: ActivityInitiator, activity: FragmentActivity, taskUid: String, category: String, clearTop: Boolean) {
        val task = courseManager.findTaskByUid(taskUid)
        // Null when the uid is unknown or the task has no lesson, which sends a denied
        // non-selrovex task to home rather than to a lesson.
        val lessonUid = task?.lesson?.uid

        AppLogger.setTag(PA_NAVIGATION_CONTROLLER_TAG).log("startTask: task $task may enter: ${task?.mayEnterFromAcademy}")

        // An unknown task gives null, and any category other than academy or selrovex gives false.
        // Both count as not allowed.
        val mayStartTask = if(category == HomeSideMenuFragmentVC.Categories.ACADEMY.value) task?.mayEnterFromAcademy  // from academy
        else if(category == HomeSideMenuFragmentVC.Categories.SELROVEX.value) task?.mayEnterFromSelrovex // from selrovex
            else false

        // A denied selrovex task starts nothing. Other denied tasks open their lesson when one is
        // known, otherwise home.
        if (task != null && mayStartTask == true) {
            activity.startActivity(ErrorSink.createTaskIntent(activity, taskUid, category, clearTop))
        } else {
            // start lesson or home activity
            if(category != HomeSideMenuFragmentVC.Categories.SELROVEX.value && lessonUid != null) {
                // startLesson finishes the activity by itself, so this fallback closes the caller
                // even when the initiator is not IAP.
                startLesson(activity, lessonUid, clearTop)
            } else if(category != HomeSideMenuFragmentVC.Categories.SELROVEX.value) {
                activity.startActivity(ErrorSink.createHomeIntent(activity, clearTop))
            }
        }

        // On the other paths the caller stays open under the new screen, except where startLesson
        // has already finished it.
        if (activityInitiator == ActivityInitiator.IAP) {
            activity.finish()
        }
    }

    companion object {
        /**
         * Shared tag for every log line written by the class and its companion.
         */
        private const val PA_NAVIGATION_CONTROLLER_TAG = "PANavigationController"

        /**
         * Static, with generated overloads so callers can leave out the two flags. A null activity
         * means nothing is started or finished. When selrovex is not visible, plain home opens
         * instead of the selrovex screen.
         */
        @JvmStatic
        @JvmOverloads
        fun startSelrovex(controller: NavigationController, activity: Activity?, clearTop: Boolean = false, keepActivity: Boolean = false) {
            AppLogger.setTag(PA_NAVIGATION_CONTROLLER_TAG).log("starting selrovex")

            activity?.let {
                if(controller.selrovexManager.isSelrovexVisible()) {
                    // last argument is the id of the screen to open
                    it.startActivity(ErrorSink.createHomeIntent(activity, clearTop, -1, "", 2131362646))
                } else {
                    it.startActivity(ErrorSink.createHomeIntent(activity, clearTop))
                }
                // keepActivity true leaves the caller on the back stack; the default finishes it,
                // as the other entry points do.
                if (!keepActivity) it.finish()
            }
        }
    }
}
