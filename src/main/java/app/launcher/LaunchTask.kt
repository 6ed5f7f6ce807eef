/*
 * Runs one step of the app's launch sequence as a Bolts continuation, chosen by the stage number
 * given at construction. Stage 4 starts the content loads in parallel and waits for all of them.
 * It then runs stage 5, which initializes in-app purchases, and after that a CourseTask at stage
 * 1. Stage 0 starts the follow-up tasks only when the previous task returned true, and the default
 * branch supplies that Boolean by running any pending campaign job. Stage 1 resets daily usage,
 * stage 2 starts the follow-up tasks, and stage 3 sets up remote log reporting. Depending on the
 * stage, the result is a Task, Unit or a Boolean task.
 */
package app.launcher

import logging.AppLogger
import app.logging.ParseLogTree
import bolts.Continuation
import bolts.Task

/**
 * One step of the launch sequence; [stage] selects which step runs.
 */
class LaunchTask(
    private val launcher: Launcher,
    private val stage: Int
) : Continuation<Any?, Any?> {
    override fun then(task: Task<Any?>): Any? {
        return when (stage) {
            0 -> {
                // The previous result must be a Boolean, or this cast throws; a false result
                // yields an already completed false task, so the chain goes on without the
                // follow-up tasks.
                if (task.result as Boolean) {
                    val log = AppLogger.log
                    log.tag("Launcher")
                    log.info("finished executing enqueued config task")
                    launcher.startFollowUpTasks()
                } else Task.forResult(false)
            }
            1 -> {
                launcher.usageManager.resetDailyUsageIfNeeded()
                Unit
            }
            2 -> launcher.startFollowUpTasks()
            3 -> {
                val settings = launcher.settings
                val url = settings.logReportURL
                val auth = settings.logAuth
                // Remote log reporting is set up only when both the URL and the auth value are
                // configured; otherwise only the info line below is logged.
                if (url != null && auth != null) {
                    val threshold = settings.minLogReportInterval
                    val ctx = launcher.app
                    // The tree is created once and reused by later runs, so a change to the URL,
                    // auth or interval after the first run is not picked up.
                    if (ParseLogTree.instance == null) {
                        ParseLogTree.instance = ParseLogTree(ctx, url, auth, threshold)
                    }
                    val tree = ParseLogTree.instance
                        ?: throw UninitializedPropertyAccessException("lateinit property instance has not been initialized")
                    // remove an already planted instance before planting it again
                    try {
                        // An IllegalArgumentException from uproot is only logged, so the tree is
                        // still added afterwards.
                        AppLogger.uproot(tree)
                    } catch (e: IllegalArgumentException) {
                        AppLogger.log.error(e.localizedMessage)
                    }
                    AppLogger.log.addTree(tree)
                }

                AppLogger.log.info("finished configuring timber")
                Unit
            }
            4 -> {
                val log = AppLogger.log
                log.tag("Launcher")
                log.info("starting course task")

                // The course task keeps its typed result because CourseTask casts that result to
                // Course.
                val course = launcher.courseManager.fetchCourse()

                val remoteText = launcher.remoteTextManager.load().makeVoid()
                val iapIdentifiers = launcher.iapManager.fetchIapIdentifiers().makeVoid()
                val iapStyles = launcher.iapManager.fetchIapStylesConfig().makeVoid()
                val onBoarding = launcher.onBoardingManager.loadOnBoarding().makeVoid()
                val appTask = Task.call(PendingResult(launcher.app, 1), Task.BACKGROUND_EXECUTOR)
                val launcherTask = Task.call(PendingResult(launcher, 2), Task.BACKGROUND_EXECUTOR)

                log.tag("Launcher")
                log.info("starting parse task")

                val tasks = listOf(
                    remoteText,
                    iapIdentifiers,
                    iapStyles,
                    onBoarding,
                    appTask,
                    course,
                    launcherTask,
                    launcher.parseManager.initUserTask(launcher.app)
                )

                // continueWith runs stage 5 even when some load failed; CourseTask stage 1 runs
                // only if stage 5 completes without an error.
                Task.whenAll(tasks).continueWith(LaunchTask(launcher, 5) as Continuation<Void, Any?>).onSuccessTask(
                    CourseTask(launcher, course, 1))
            }
            5 -> {
                launcher.iapManager.initialize(launcher.app, launcher)
                Unit
            }
            else -> {
                // A stored job is executed and gives true; with no job the result is false, which
                // stage 0 reads to decide whether to start the follow-up tasks.
                launcher.pendingCampaignJob?.let {
                    it.execute()

                    Task.forResult(true)
                } ?: Task.forResult(false)
            }
        }
    }
}
