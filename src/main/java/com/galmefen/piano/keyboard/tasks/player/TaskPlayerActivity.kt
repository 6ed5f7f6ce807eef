/*
 * Plays one course task on screen and routes its timed events to views, fragments and listeners.
 * onCreate looks up the task named by the intent's taskId, builds vc and player for it and binds
 * the controller views. prepareAndStart turns the task's events into a time-sorted queue with
 * pause and end markers, fetches the task's resource files and starts the task through Bolts
 * continuations. Each queued event reaches onEvent, which ends or pauses the task, opens a quiz or
 * media fragment, or forwards the event to eventListener, then refreshes the counter, time label
 * and progress bar. Pausing and resuming share the player's isPaused, pausedAtMillis,
 * startTimeMillis and frame callback, and stopTaskPlayer records usage and clears them. At the end
 * of a task the flow goes to a practice finish screen, a summary or the next task, and restartTask
 * rebuilds vc and player for retries and new tasks.
 */
package com.galmefen.piano.keyboard.tasks.player

import com.galmefen.piano.keyboard.tasks.player.TaskPlayerUiAction as UiAction
import com.galmefen.piano.keyboard.tasks.player.TaskPlayerRunnable as ShowSummaryAction
import com.galmefen.piano.keyboard.tasks.player.TopMessageAnimationTask as HideControlsTask
import com.galmefen.piano.keyboard.tasks.player.TaskPlayerCallback2 as TaskStartContinuation

import com.galmefen.piano.keyboard.PAApp

import analytics.AnalyticsEvent
import android.content.Context
import android.content.Intent
import bolts.Continuation
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import animation.AnimationEndListener
import animation.ProgressAnimation as ProgressBarAnimation
import bolts.Task as BoltsTask
import app.dispatch2.ActionDispatcher as AnimationEndAction
import app.util.ViewUtils
import com.google.android.exoplayer2.P_2
import com.galmefen.piano.keyboard.audio.AudioAPI
import com.galmefen.piano.keyboard.common.ActivityInitiator
import com.galmefen.piano.keyboard.common.PABaseActivity
import com.galmefen.piano.keyboard.common.TopMessageView
import com.galmefen.piano.keyboard.course.model.Task
import com.galmefen.piano.keyboard.course.model.events.AudioEvent
import com.galmefen.piano.keyboard.course.model.events.CourseEventObject
import com.galmefen.piano.keyboard.course.model.events.HighlightEvent
import com.galmefen.piano.keyboard.course.model.events.ManagementEvent
import com.galmefen.piano.keyboard.course.model.events.MusicEvent
import com.galmefen.piano.keyboard.course.model.events.NoteEvent
import com.galmefen.piano.keyboard.course.model.events.TextEvent
import com.galmefen.piano.keyboard.course.model.events.TriviaEvent
import com.galmefen.piano.keyboard.course.model.events.VideoEvent
import com.galmefen.piano.keyboard.exoplayer.AbstractExoFragment
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragmentVC.Categories
import com.galmefen.piano.keyboard.iap.model.IapConfigParams
import com.galmefen.piano.keyboard.lessons.summary.LessonSummaryFragment
import com.galmefen.piano.keyboard.settings.InputSelectionActivity
import com.galmefen.piano.keyboard.tasks.player.pausemenu.PauseMenuFragment
import com.galmefen.piano.keyboard.tasks.player.pausemenu.PauseMenuContract as PauseMenuListener
import com.galmefen.piano.keyboard.tasks.quiz.QuizFragment
import com.galmefen.piano.keyboard.tasks.staff.StaffTaskController as MusicTask
import com.galmefen.piano.keyboard.tasks.staff.StaffContract as StaffTaskListener
import com.galmefen.piano.keyboard.tasks.summary.TaskSummaryFragment
import com.galmefen.piano.keyboard.tasks.navigation.TaskNavigationOverlayFragment
import com.galmefen.piano.keyboard.tasks.video.MediaPlayerFragment
import com.galmefen.piano.keyboard.troubleshooting.practicemode.FinishPracticeModeFragment
import com.galmefen.piano.keyboard.troubleshooting.practicemode.PracticeModeViewModel
import com.galmefen.piano.keyboard.usage.UsageManager
import app.popup2.DelegateHolder
import com.galmefen.piano.keyboard.utils.ui.animation.ProgressBarWithAnim
import androidx.constraintlayout.widget.ConstraintSet as LayoutConstraints
import databinding.ActivityTaskPlayerBinding
import engine.EngineListener
import com.galmefen.piano.keyboard.troubleshooting.practicemode.PracticeMode as AppGlobals
import app.report.ReportCrypto.isReadable as isFileValid
import utils.FragmentUtils.addFragment as addToContainer
import utils.FragmentUtils.findBaseFragment
import analytics.AnalyticsLogger.log as sendEvent
import app.dispatch.DispatchRunnable as SafeAreaInsetsRunnable
import com.galmefen.piano.keyboard.tasks.keyboard.KeyboardTaskFragmentVC
import keyboardtask.ActivityCallbacks
import keyboardtask.KeyboardTaskListener
import sound.AudioCallbacks
import callbacks.PlayerHost
import listeners.TaskNavigationOverlayListener
import quiz.QuizInteractionListener
import util.ListUtils
import app.dispatch.Loader as LoaderListener
import logging.AppLogger
import mediaplayer.MediaPlayerListener
import app.net.fetch as download
import app.course.ContinuationTask as SaveResourceContinuation
import app.ui.callbacks.ImmediateTask as VideoTask
import videotask.VideoTaskListener
import java.io.File
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.LazyThreadSafetyMode

/**
 * Implements the listener interfaces its fragments and controllers call back into. Each new
 * TaskPlaybackController gets this activity as both quizEventListener and actionEventListener, so
 * player callbacks such as updateTimeLeft land here.
 */
class TaskPlayerActivity : PABaseActivity(), PlayerEventListener, VideoTaskListener,
    PauseMenuListener,
    MediaPlayerListener,
    View.OnClickListener,
    EngineListener, LoaderListener,
    StaffTaskListener, KeyboardTaskListener,
    ActivityCallbacks, AudioCallbacks, PlayerHost,
    QuizInteractionListener, TaskNavigationOverlayListener {
    /**
     * Bound in onCreate to the message view inside the pause layout, and null until then.
     */
    var topMessageView2: TopMessageView? = null
    /**
     * Created in onCreate after vc and replaced by restartTask. stopTaskPlayer checks
     * isInitialized because onCreate can return before this is set.
     */
    lateinit var player: TaskPlaybackController
    /**
     * Assigned only by setupTask, so it stays uninitialized when onCreate exits early on a missing
     * taskId or an unknown task.
     */
    lateinit var vc: TaskPlayerController
    /**
     * Receives the events onEvent does not handle itself and every position change. All calls go
     * through ?., so while this is null they are dropped. onDestroy nulls it.
     */
    var eventListener: PlayerEventListener? = null
    /**
     * The last fragment built by showMediaFragment. The pause, resume and end paths forward to it,
     * and onDestroy drops it.
     */
    var currentMediaFragment: AbstractExoFragment? = null
    var isPlayerStopped = false
    /**
     * Last millis argument of updateTimeLeft. The same number is written into the progress bar,
     * whose max is 10000, so it is on that scale.
     */
    var timeLeftSeconds: Double = 0.0

    /* player controller views */
    lateinit var initLoadingScreenView: ConstraintLayout
    lateinit var pauseBtn: ImageView
    lateinit var skipBtn: TextView
    /**
     * Progress runs from 0 to 10000, with the max set in onCreate. updateTimeLeft and
     * resetProgressAndResume both write values on this scale.
     */
    lateinit var taskProgressBar: ProgressBarWithAnim
    lateinit var taskControllerLayout: ConstraintLayout
    /**
     * Nullable, unlike the other controller views, and every use goes through ?. or let.
     */
    var eventCountText: TextView? = null
    var timeLeftText: TextView? = null

    /**
     * Holds the task and the event practice mode starts from. setupTask fills both, and
     * prepareAndStart reads currentEvent while AppGlobals.isPracticeMode is true.
     */
    val practiceModeViewModel: PracticeModeViewModel by viewModels()

    /**
     * restartTask returns at once while this is set, so a second retry, skip or next-task call
     * cannot start a restart on top of one already running.
     */
    val restartInProgress = AtomicBoolean()

    /** Set while the task's resources download; TaskStartContinuation clears it. */
    val isPreparingDependencies = AtomicBoolean()

    /**
     * Inflated on first access, which is setContentView in onCreate. NONE skips the lazy lock, so
     * that first access has to happen on one thread, the main thread here.
     */
    val viewBinding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityTaskPlayerBinding.inflate(layoutInflater)
    }

    /* lifecycle events */

    override fun onCreate(savedInstanceState: Bundle?) {
        // Order matters: dependencies are injected before courseManager looks up the task,
        // setupTask must assign vc before the view setup reads vc.task, and player is built last
        // from vc.task.
        super.onCreate(savedInstanceState)

        setContentView(viewBinding.root)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        AppLogger.tag("TaskPlayerActivity")
        AppLogger.debug("onCreate $this")

        // inject dependencies
        val component = PAApp.component
        googleInAppUpdateController = component.googleInAppUpdateControllerProvider.get()
        navigationController = component.navigationControllerProvider.get()
        courseManager = component.courseManagerProvider.get()
        popupPresenter = component.popupPresenterProvider.get()
        midiKeyboard = component.midiKeyboardProvider.get()
        observeNetworkConnectivity(TaskPlayerActionFunction(this, 1))

        // read the task and its category from the intent
        AppLogger.tag("TaskPlayerActivity")
        AppLogger.debug("bindData")
        // A missing intent, missing extras or a missing key all collapse to "", so the single
        // isEmpty check below covers every case.
        val taskId = intent?.extras?.getString("taskId") ?: ""
        val categoryValue = intent?.extras?.getString("category") ?: ""
        if (taskId.isEmpty()) {
            AppLogger.error("Failed to start activity, taskId is empty")
            // Returning here leaves vc, player and the views uninitialized. The rest of onCreate
            // would fail on vc.task, and onStop relies on stopTaskPlayer's isInitialized guard.
            exitToHome()
            return
        } else {
            val task = courseManager.findTaskByUid(taskId)
            if (task == null) {
                AppLogger.tag("TaskPlayerActivity")
                AppLogger.error("Failed to start activity, task not found for taskId: $taskId")
                exitToHome()
                return
            } else {
                // An empty or unknown category string makes fromValue return null, so the task
                // plays as ACADEMY.
                val category = Categories.fromValue(categoryValue) ?: Categories.ACADEMY
                AppLogger.debug("task category: $category")
                setupTask(task, category)
            }
        }

        viewBinding.apply {
            initLoadingScreenView = initLoadingScreen.root

            // Keyboard tasks get no click listener on the controller area, so a tap there cannot
            // open the pause menu. onClick repeats the same type check.
            taskControllerLayout = pauseLayoutInc.pauseLayout.apply {
                if (vc.task.type != Task.Type.KEYBOARD) {
                    setOnClickListener(this@TaskPlayerActivity)
                }
            }

            pauseBtn = pauseLayoutInc.taskPlayerControllerPauseIv.apply {
                setOnClickListener(this@TaskPlayerActivity)
            }
            // apply the safe area insets to the pause button once it is laid out
            val views = arrayOf<View>(pauseBtn)
            // post queues the runnable on the pause button's message queue, so it runs after the
            // current layout work instead of inside onCreate.
            views.first().post(SafeAreaInsetsRunnable(3, window, views))

            // Inside viewBinding.apply, the bare name skipBtn refers to the binding's view, so the
            // activity field needs the this@ qualifier.
            this@TaskPlayerActivity.skipBtn = skipBtn.apply {
                setOnClickListener(this@TaskPlayerActivity)
            }
            val progressBar = pauseLayoutInc.taskPlayerControllerProgressBar
            // With a max of 10000, a fraction becomes an integer progress value: 3 of 12 static
            // events gives 3 / 12 × 10000 = 2500.
            progressBar.max = 10000
            taskProgressBar = progressBar
            eventCountText = pauseLayoutInc.eventCount
            timeLeftText = pauseLayoutInc.timeLeft
            topMessageView2 = pauseLayoutInc.topMessageView
        }

        // restartTask wires a new player the same way. stopTaskPlayer later nulls both listeners,
        // and after that the player no longer calls back here.
        player = TaskPlaybackController(vc.task).apply {
            quizEventListener = this@TaskPlayerActivity
            actionEventListener = this@TaskPlayerActivity
        }

        showIapCompletePopupIfNeeded(intent, completion = TaskPlayerCallback(this, 0) as () -> Unit)
    }

    override fun onStop() {
        AppLogger.tag("TaskPlayerActivity")
        AppLogger.debug("onStop $this")
        // stopTaskPlayer runs on every stop, so leaving the screen records played time as usage
        // and clears the queue even when the activity stays alive.
        stopTaskPlayer()
        super.onStop()
        val taskSummaryFragment = supportFragmentManager
            .findFragmentByTag(TaskSummaryFragment::class.java.name) as? TaskSummaryFragment
        // A summary fragment whose openedFromHome is false is the only case in which the activity
        // is not finished here.
        if (taskSummaryFragment != null && !taskSummaryFragment.openedFromHome) {
            return
        }
        // to avoid coming back to this screen on back press we finish the activity
        AppLogger.tag("TaskPlayerActivity")
        AppLogger.debug("finishing taskPlayerActivity")
        finish()
    }

    override fun onDestroy() {
        AppLogger.tag("TaskPlayerActivity")
        AppLogger.debug("onDestroy $this")
        // Drops the references to the listener and the media fragment before the superclass
        // teardown.
        eventListener = null
        currentMediaFragment = null
        super.onDestroy()
    }

    /**
     * Cover pause and resume functioning of task player
     */
    override fun onPause() {
        AppLogger.tag("TaskPlayerActivity")
        AppLogger.debug("onPause $this")
        AppLogger.debug("set audio player BACKGROUND")
        // onResume only foregrounds the audio and never calls resumePlayer, so after a return the
        // player stays paused until another path resumes it.
        AudioAPI.getInstance().onBackground()
        pausePlayer()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        AppLogger.debug("set audio player FOREGROUND")
        AudioAPI.getInstance().onForeground()
    }

    /**
     * Idempotent: a second call returns early, so pausedAtMillis keeps the time of the first pause
     * and resumePlayer shifts the clock by the whole pause. Removing the frame callback stops the
     * choreographer from calling frameCallback until resumePlayer posts it again.
     */
    fun pausePlayer() {
        AppLogger.tag("TaskPlayerActivity")
        AppLogger.debug("paused")
        val player = player
        if (player.isPaused) {
            return
        }
        player.isPaused = true
        player.choreographer.removeFrameCallback(player.frameCallback)
        val task = player.task
        AppLogger.debug("task player paused for task ${task.title}[${task.uid}]")
        // resumePlayer reads this to move startTimeMillis forward by the paused span. A value of 0
        // means no pause is pending.
        player.pausedAtMillis = System.currentTimeMillis()
    }

    override fun onBackPressed() {
        // While the practice-finish or pause-menu fragment is shown, the default back handling
        // applies and the task is neither exited nor paused again.
        if (supportFragmentManager
                .findFragmentByTag(FinishPracticeModeFragment::class.java.name) != null ||
            supportFragmentManager
                .findFragmentByTag(PauseMenuFragment::class.java.name) != null
        ) {
            super.onBackPressed()
            return
        }

        // From a task summary or a lesson summary, back leaves the player instead of pausing it.
        if (supportFragmentManager.findFragmentByTag(TaskSummaryFragment::class.java.name) != null ||
            supportFragmentManager.findFragmentByTag(LessonSummaryFragment::class.java.name) != null
        ) {
            AppLogger.tag("TaskPlayerActivity")
            AppLogger.debug("back button will navigate up")

            // navigate home
            exitToHome()
        } else {
            AppLogger.tag("TaskPlayerActivity")
            AppLogger.debug("back button will show pause menu")

            // onPauseBtnPressed ignores this until the task has played or has static events, so an
            // early back press does nothing.
            onPauseBtnPressed()
        }
    }

    /* pause menu methods */

    override fun onPauseMenuBack() {
        // The exit, replay, skip, pause and error paths each send an analytics event built the
        // same way from statsTracker and buildSongStats. Only the event name and number differ,
        // and the error path adds an error entry.
        AppLogger.tag("TaskPlayerActivity")
        AppLogger.debug("onPauseMenuOverlayBack")

        val vc = vc
        val songStats = buildSongStats()
        val analytics = vc.statsTracker
        val lessonStats = analytics.z()
        val taskStats = analytics.A()
        val event = AnalyticsEvent("taskExit", 1)
        val params = event.params as AnalyticsEvent
        params.put("lesson", lessonStats)
        params.put("task", taskStats)
        params.put("taskSongStats", songStats)
        sendEvent(event)

        // navigate home
        exitToHome()
    }

    /**
     * Replay restarts the same task through retryTask and restartTask, so it is subject to
     * restartInProgress.
     */
    override fun onPauseMenuReplay() {
        AppLogger.tag("TaskPlayerActivity")
        AppLogger.debug("onPauseMenuOverlayReplay")

        val vc = vc
        val songStats = buildSongStats()
        val analytics = vc.statsTracker
        val lessonStats = analytics.z()
        val taskStats = analytics.A()
        val event = AnalyticsEvent("taskReplay", 3)
        val params = event.params as AnalyticsEvent
        params.put("lesson", lessonStats)
        params.put("task", taskStats)
        params.put("taskSongStats", songStats)
        sendEvent(event)
        // The replay takes the practice mode as it stands, so no other replay is due on resume.
        practiceModeViewModel.practiceActive = false
        retryTask()
    }

    override fun onClick(v: View?) {
        val id: Int? = v?.id
        // Views are told apart by id. pauseBtn, skipBtn and taskControllerLayout are all bound in
        // onCreate before any click can arrive.
        if (id == pauseBtn.id) {
            onPauseBtnPressed()
            return
        }
        if (id == skipBtn.id) {
            // The flag is set on the task before onTaskEnded runs its completion path.
            vc.task.isSkipped = true
            val vc = vc
            val songStats = buildSongStats()
            val analytics = vc.statsTracker
            val lessonStats = analytics.z()
            val taskStats = analytics.A()
            val event = AnalyticsEvent("taskSkip", 5)
            val params = event.params as AnalyticsEvent
            params.put("lesson", lessonStats)
            params.put("task", taskStats)
            params.put("taskSongStats", songStats)
            sendEvent(event)
            onTaskEnded()
            return
        }
        if (id == taskControllerLayout.id) {
            // Repeats the rule from onCreate; for keyboard tasks the layout has no listener in the
            // first place.
            if (vc.task.type != Task.Type.KEYBOARD) {
                onPauseBtnPressed()
            }
        }
    }

    /**
     * Runs UiAction mode 2 with false, the counterpart of the true call in onPauseBtnPressed,
     * before restarting the same task.
     */
    fun retryTask() {
        AppLogger.tag("TaskPlayerActivity")
        AppLogger.debug("retry")

        runOnUiThread(UiAction(this, false, 2))
        restartTask(vc.task)
    }

    /**
     * Posts the controls task only for a music task on a grand staff whose event does not pause on
     * start. For a scheduled hide, it also requires that music has not started yet. onEvent calls
     * this with true for each music event, and updateTimeLeft calls it with false once progress
     * passes 9300.
     */
    fun scheduleHideControls(scheduleHide: Boolean, event: MusicEvent?) {
        val vc = vc
        val task = vc.task
        if ((!vc.restrictedToGrandStaff || task.staffType == Task.StaffType.GRAND) &&
            task.type == Task.Type.MUSIC &&
            task.staffType == Task.StaffType.GRAND &&
            (event == null || !event.pauseOnStart) &&
            (!scheduleHide || !vc.musicStarted)
        ) {
            if (scheduleHide) {
                taskProgressBar.translationY = 0f
                // findViewById returns null when no view has that id, and ?. then skips the reset.
                viewBinding.root.findViewById<TextView>(2131362199)?.translationY = 0f
            }
            // scheduleHide false posts HideControlsTask(this, true, false) with a 0 ms delay.
            // scheduleHide true posts HideControlsTask(this, false, true) after 3000 ms.
            viewBinding.playerContainer.postDelayed(
                HideControlsTask(this, !scheduleHide, scheduleHide),
                if (!scheduleHide) 0L else 3000L
            )
        }
    }

    /**
     * Despite its name, the parameter is a Task. A null task ends the player through exitToHome.
     */
    fun startNextTask(taskId: Task?) {
        AppLogger.tag("TaskPlayerActivity")
        AppLogger.debug("startNextTask")

        if (taskId == null) {
            AppLogger.tag("TaskPlayerActivity")
            AppLogger.error("Failed to start next task, task not found")
            exitToHome()
            return
        }

        val vc = vc
        val presentInputSelection = TaskActionCallback(this, taskId, 0)
        val startTask = TaskActionCallback(this, taskId, 1)

        // The method does not return here, so the checks below still run after the IAP screen is
        // shown.
        if (taskId.isUnavailableBecauseOfPremium) {
            vc.iapManager.showIapScreen(this, taskId.uid, IapConfigParams.IapAction.IAP_PREMIUM_TASK)
        }

        // A task that may not be entered from the academy stops here with no further action.
        if (!taskId.mayEnterFromAcademy) {
            return
        }
        val nextTask = vc.nextTask
        // The choice looks at vc.nextTask, not at the argument. A non-null next task allowed by
        // popoverPresenter runs presentInputSelection; otherwise startTask runs. Both callbacks
        // carry the argument task and differ only in their last argument.
        val showPopover = nextTask != null && vc.popoverPresenter.isTaskAllowed(nextTask)
        if (showPopover) {
            presentInputSelection.invoke()
            return
        }
        startTask.invoke()
    }

    fun onPauseBtnPressed() {
        // The staticXmlEventCount check lets tasks with static events open the pause menu even
        // while playedSeconds is still 0.
        if (player.playedSeconds() == 0L && player.task.staticXmlEventCount <= 0) {
            // ignore the pause task button if the task hasn't started yet
            return
        }

        AppLogger.tag("TaskPlayerActivity")
        AppLogger.debug("onPauseBtnPressed")

        val vc = vc
        val songStats = buildSongStats()
        val analytics = vc.statsTracker
        val lessonStats = analytics.z()
        val taskStats = analytics.A()
        val event = AnalyticsEvent("taskPause", 2)
        val params = event.params as AnalyticsEvent
        params.put("lesson", lessonStats)
        params.put("task", taskStats)
        params.put("taskSongStats", songStats)
        sendEvent(event)
        // pausePlayer returns early when already paused, so a press during a static event or a
        // question keeps the earlier pause time.
        pausePlayer()

        // pause video playback if media fragment is visible
        currentMediaFragment?.pause()

        // This is the true call of UiAction mode 2; resumePlayer and retryTask run it with false.
        runOnUiThread(UiAction(this, true, 2))
    }

    /**
     * Hides the loader and clears waitingForUser first, since resumePlayer returns early while
     * waitingForUser is set.
     */
    fun resetProgressAndResume(withAnimation: Boolean) {
        setLoaderVisible(false)

        val vc = vc
        vc.waitingForUser = false
        if (withAnimation) {
            // resumePlayer also returns early while inStaticEvent is set, so this is cleared
            // before any later resume can go ahead.
            vc.inStaticEvent = false

            val action = TaskPlayerCallback(this, 1)
            val progressBar = taskProgressBar
            val from = progressBar.progress.toFloat()
            // Animates from the current progress to the share of static events passed over 600 ms:
            // index 2 of 8 gives 2 / 8 × 10000 = 2500.
            val to = (vc.staticEventIndex() * 1.0f / vc.task.staticXmlEventCount * 10000).toInt().toFloat()
            val animation: Animation = ProgressBarAnimation(progressBar, from, to)
            animation.duration = 600L
            // The animated branch does not call resumePlayer itself. What follows the animation is
            // left to the end listener's action.
            val onEnd = AnimationEndAction(9, this, action)
            animation.setAnimationListener(AnimationEndListener(onEnd))
            taskProgressBar.startAnimation(animation)
            return
        }
        resumePlayer()
    }

    /**
     * Builds the event queue of the task, downloads the task resources and starts the task
     */
    fun prepareAndStart() {
        // The loader stays up through queue building and downloads. resumePlayer,
        // resetProgressAndResume or hideLoader take it down.
        setLoaderVisible(true)

        val player = player
        val viewModel = practiceModeViewModel
        var startFrom = ""
        // Outside practice mode, startFrom stays empty.
        if (AppGlobals.isPracticeMode) {
            startFrom = viewModel.currentEvent?.uid ?: ""
        }

        val task = player.task
        AppLogger.debug("task player prepared for task ${task.title}[${task.uid}]")
        AppLogger.debug("Queue created for task ${task.title}[${task.uid}]")
        if (startFrom.isNotEmpty()) {
            val iterator = task.events.iterator()
            while (iterator.hasNext() && iterator.next().uid != startFrom) {
            }
        }

        // in practice mode audio and static music events are left out
        val events: List<CourseEventObject> = if (AppGlobals.isPracticeMode) {
            // filterIndexed keeps the original order, and the index is unused.
            task.events.filterIndexed { _, event ->
                event.type != CourseEventObject.Type.AUDIO && !(event is MusicEvent && event.isStatic)
            }
        } else {
            task.events
        }

        // Three cursors drive the timing: endTime is where the last event ended, previousStart is
        // the base for relative events, and musicTime tracks music notes. Example: a TEXT with
        // dismiss and shift 0, then an AUDIO that is not relativeToStart with shift 0.5 and
        // duration 3. The text starts at 0 and sets endTime to 0.2. The audio starts at 0.2 + 0.5
        // = 0.7 and ends at 0.7 + 3 + 0.2 = 3.9, so END is queued at 4.9.
        var endTime = 0.0
        var previousStart = 0.0
        var musicTime = 0.0
        val queue = player.queue
        for (event in events) {
            // An event that is not relative to start is chained after the previous event's end. A
            // relative one starts from the previous event's start.
            if (!event.relativeToStart) {
                previousStart = endTime
            }
            val startTime = previousStart + event.shift
            // MUSIC and MUSICSTATIC events reset the note cursor to their own start, so their
            // notes count from there.
            if (event.type == CourseEventObject.Type.MUSIC || event.type == CourseEventObject.Type.MUSICSTATIC) {
                musicTime = startTime
            }
            var gap = 0.2
            val nextMusicTime: Double
            // MUSIC_NOTE events are never queued here. A note sets endTime to its music position
            // plus 0.2 and moves musicTime on by its duration. Notes of 0.5 and 1.0 after a MUSIC
            // event at 2.0 sit at 2.0 and 2.5, and the cursor ends at 3.5.
            if (event.type == CourseEventObject.Type.MUSIC_NOTE) {
                nextMusicTime = musicTime + event.duration
                endTime = musicTime + 0.2
            } else {
                when (event.type) {
                    CourseEventObject.Type.AUDIO, CourseEventObject.Type.VIDEO ->
                        endTime = event.duration + startTime + 0.2
                    // A MUSIC event extends endTime from its previous value, not from its own
                    // start. A static one adds nothing, since onEvent pauses the player on it.
                    CourseEventObject.Type.MUSIC ->
                        endTime += if ((event as MusicEvent).isStatic) 0.0 else event.duration + 0.2
                    CourseEventObject.Type.HIGHLIGHT -> {
                    }
                    CourseEventObject.Type.TEXT -> {
                        // A text that is not dismissed adds no gap; a dismissed text adds 0.2.
                        if (!(event as TextEvent).dismiss) {
                            gap = 0.0
                        }
                        endTime += gap
                    }
                    else -> endTime += gap
                }
                // Every non-note event is queued at its computed start. HIGHLIGHT events leave
                // endTime unchanged.
                queue.add(TimedCourseEvent(startTime, event))
                // For a non-note event, musicTime ends the iteration unchanged, except that a
                // MUSIC event leaves it at its own start. previousStart becomes this event's
                // start.
                nextMusicTime = musicTime
                musicTime = startTime
            }

            // questions and notes wait for the user
            val nextEvent = ListUtils.elementAfter(events.indexOf(event), events)
            when (event.type) {
                CourseEventObject.Type.QUESTION, CourseEventObject.Type.TRIVIA -> {
                    // The PAUSE marker has the same timestamp as its question, and the stable sort
                    // below keeps it after the question in the queue.
                    val pauseEvent = ManagementEvent(UUID.randomUUID().toString(), ManagementEvent.Subtype.PAUSE)
                    queue.add(TimedCourseEvent(startTime, pauseEvent))
                }
                CourseEventObject.Type.NOTE -> {
                    // a chord note followed by another chord note gets no pause of its own
                    val chordContinues = event is NoteEvent && event.isChord &&
                            nextEvent is NoteEvent && nextEvent.isChord
                    // The last note of a chord, or a chord note followed by something other than a
                    // chord note, gets the pause.
                    if (!chordContinues) {
                        val pauseEvent = ManagementEvent(UUID.randomUUID().toString(), ManagementEvent.Subtype.PAUSE)
                        queue.add(TimedCourseEvent(startTime, pauseEvent))
                    }
                }
                else -> {
                }
            }

            // a highlight with a duration is removed again at its end
            if (event.type == CourseEventObject.Type.HIGHLIGHT) {
                val highlight = event as HighlightEvent
                // A highlight with hideOnPlay and duration 0 gets its copy at its own start,
                // queued right after it.
                if (event.duration > 0f || highlight.hideOnPlay) {
                    val hideTime = startTime + event.duration
                    val hideEvent = HighlightEvent(
                        UUID.randomUUID().toString(),
                        highlight.step,
                        highlight.octave,
                        event.shift,
                        event.relativeToStart,
                        event.duration,
                        highlight.hint,
                        highlight.hideOnPlay,
                        true
                    )
                    queue.add(TimedCourseEvent(hideTime, hideEvent))
                }
            }
            // These two lines undo the per-type updates. For notes, previousStart becomes the
            // note's music position; for other events it becomes the event's start.
            previousStart = musicTime
            musicTime = nextMusicTime
        }
        // END comes one second after the last computed end, and the same value becomes
        // player.duration, the task's total length.
        val endTimestamp = endTime + 1.0
        val endEvent = ManagementEvent(UUID.randomUUID().toString(), ManagementEvent.Subtype.END)
        queue.add(TimedCourseEvent(endTimestamp, endEvent))
        player.duration = endTimestamp
        // sortBy on a mutable list is stable, so markers added with the same timestamp stay after
        // the event that produced them.
        queue.sortBy { it.timestamp }
        for (timedEvent in queue) {
            if (timedEvent.event.type != CourseEventObject.Type.MUSIC_NOTE) {
                val event = timedEvent.event
                val name = event.toString().padEnd(20)
                val start = String.format("%.3f", timedEvent.timestamp)
                AppLogger.debug("Event:: $name start time $start [${event.uid}]")
            }
        }

        val vc = vc
        val currentTask = vc.task
        // The when has no else branch, so it has to cover every Task.Type. FAST_FORWARD tasks must
        // be routed elsewhere before they reach this point. The chosen object goes to the first
        // continuation below.
        val taskObject: Any = when (currentTask.type) {
            Task.Type.MUSIC -> {
                val instrument = vc.courseManager.courseModel?.title
                MusicTask(vc.task, vc.category, instrument, vc.userDefaults, vc.globalSettings, vc.speedProvider)
            }
            Task.Type.VIDEO -> VideoTask()
            Task.Type.KEYBOARD -> KeyboardTaskFragmentVC(currentTask)
            Task.Type.FAST_FORWARD -> {
                throw IllegalArgumentException("This is a ff task, should not get here.")
            }
        }

        // download task resources
        isPreparingDependencies.set(true)
        // Each dependency becomes a Bolts task. A file in cacheDir/resources that passes
        // isFileValid completes at once; any other is fetched and saved by
        // SaveResourceContinuation. whenAll waits for all of them, and with no dependencies it
        // completes at once. onSuccessTask runs taskObject's continuation only if every download
        // succeeded, while continueWith runs on this activity in every case.
        val resourceDownloads = currentTask.dependencies.map { resource ->
            val resourceManager = vc.resourceManager
            val storage = resourceManager.fileUtils
            // The result of mkdir is ignored, and a directory that already exists is left as it
            // is.
            File(storage.cacheDir, "resources").mkdir()
            val parent = File(storage.cacheDir, "resources")
            val destFile = File(parent, resource.localizedContentPath)

            if (isFileValid(destFile, null)) {
                BoltsTask.forResult(destFile)
            } else {
                val url = resourceManager.resourcePath(resource)
                resourceManager.httpClient.download(url)
                    .onSuccess(SaveResourceContinuation(0, destFile, resource))
            }
        }

        (BoltsTask.whenAll(resourceDownloads) as BoltsTask<Any?>)
            .onSuccessTask(TaskStartContinuation(taskObject, 1) as Continuation<Any?, BoltsTask<Any?>>)
            .continueWith(TaskStartContinuation(this, 0))
    }

    /**
     * runOnUiThread runs the action at once on the main thread and posts it from other threads, so
     * Bolts continuations can call this directly.
     */
    fun setLoaderVisible(visible: Boolean) {
        runOnUiThread(UiAction(this, visible, 1))
    }

    /**
     * hideLoader and showLoader are the interface entry points onto setLoaderVisible.
     */
    override fun hideLoader() {
        setLoaderVisible(false)
    }

    override fun showLoader() {
        setLoaderVisible(true)
    }

    override fun setEnabledState(enabled: Boolean) {
        super.setEnabledState(enabled)
    }

    /**
     * Showing re-enables the button, but it becomes visible only when the task is skippable,
     * skipping is allowed globally and the initial loading screen is gone. Hiding leaves isEnabled
     * as it was.
     */
    fun updateSkipButton(show: Boolean) {
        if (show) {
            skipBtn.isEnabled = true
            val vc = vc
            val visible = vc.task.skippable &&
                    vc.globalSettings.allowTaskSkip &&
                    initLoadingScreenView.visibility != View.VISIBLE
            ViewUtils.setVisibleOrGone(skipBtn, visible)
            return
        }
        ViewUtils.setVisibleOrGone(skipBtn, false)
    }

    /**
     * Ignored while the current music event is static, so the bar keeps the static-event fraction
     * that resetProgressAndResume set.
     */
    fun updateTimeLeft(timeLeft: String, millis: Double) {
        timeLeftSeconds = millis
        val currentMusicEvent = vc.currentMusicEvent
        if (currentMusicEvent == null || !currentMusicEvent.isStatic) {
            taskProgressBar.progress = millis.toInt()
            timeLeftText?.text = timeLeft
            // 9300 of 10000 is 93 %. From there, each update posts the controls task at once
            // through scheduleHideControls(false).
            if (millis > 9300.0) {
                scheduleHideControls(false, null)
            }
        }
    }

    /**
     * Passes on the taskId and category keys that onCreate reads, then finishes this activity
     * after starting the next one. A null task sends no extras.
     */
    fun startInputSelection(task: Task?) {
        val category = vc.category
        val i = Intent(this, InputSelectionActivity::class.java)
        task?.let {
            val extras = Bundle()
            extras.putString("taskId", it.uid)
            extras.putString("category", category.value)
            i.putExtras(extras)
        }
        startActivity(i)
        finish()
    }

    /**
     * Dispatches a timed event of the task player.
     */
    override fun onEvent(taskEvent: TimedCourseEvent) {
        // Handles the event first, then refreshes the counter, the time label and the progress bar
        // for every event, including those forwarded to eventListener.
        val event = taskEvent.event
        AppLogger.tag("TaskPlayerActivity")
        AppLogger.debug("event $event")
        when (event.type) {
            CourseEventObject.Type.MANAGEMENT -> {
                event as ManagementEvent
                when (event.subtype) {
                    ManagementEvent.Subtype.END -> onTaskEnded()
                    ManagementEvent.Subtype.PAUSE -> pausePlayer()
                    ManagementEvent.Subtype.RESUME -> throw NotImplementedError()
                }
            }
            // The course reader makes both QUESTION and TRIVIA content a TriviaEvent of type QUESTION.
            CourseEventObject.Type.QUESTION, CourseEventObject.Type.TRIVIA -> {
                event as TriviaEvent
                AppLogger.tag("TaskPlayerActivity")
                AppLogger.debug("quiz $event")

                // QuizFragment receives the event wrapped in P_2, plus a screenshot of the
                // fragment found by findBaseFragment, which is null when none is found. UiAction
                // mode 0 runs with false before the quiz is added, and the PAUSE marker queued
                // after the question stops the clock.
                val fragment = QuizFragment()
                fragment.vc = P_2(event)
                fragment.backgroundBitmap = findBaseFragment(this, 2131361886)?.screenshot()
                runOnUiThread(UiAction(this, false, 0))
                addToContainer(this, fragment, 2131361887)
            }
            else -> {
                val timestamp = taskEvent.timestamp
                when (event.type) {
                    CourseEventObject.Type.VIDEO -> {
                        event as VideoEvent
                        // The media fragment opens only when the event's resource differs from
                        // that of vc.findVideoEvent().
                        if (vc.findVideoEvent().resource != event.resource) {
                            showMediaFragment(timestamp, event)
                        }
                    }
                    CourseEventObject.Type.AUDIO -> {
                        // Audio plays in a media fragment only in video tasks; in other task types
                        // it goes to eventListener.
                        if (vc.task.type == Task.Type.VIDEO) {
                            showMediaFragment(timestamp, event as AudioEvent)
                        } else {
                            eventListener?.onEvent(taskEvent)
                        }
                    }
                    CourseEventObject.Type.MUSIC -> {
                        event as MusicEvent
                        // schedule controls hiding
                        scheduleHideControls(true, event)

                        // inStaticEvent makes resumePlayer return early until
                        // resetProgressAndResume(true) clears it.
                        if (event.isStatic) {
                            vc.inStaticEvent = true
                            AppLogger.tag("TaskPlayerActivity")
                            AppLogger.debug("music event is static, pause task player.")
                            pausePlayer()
                        }
                        val vc = vc
                        // The event is stored before forwarding, so updateTimeLeft can see whether
                        // the current music event is static.
                        vc.currentMusicEvent = event

                        // mark the music as started unless it waits for the user
                        if (!vc.musicStarted && !event.pauseOnStart) {
                            vc.musicStarted = true
                        }
                        eventListener?.onEvent(taskEvent)
                    }
                    else -> {
                        eventListener?.onEvent(taskEvent)
                    }
                }
            }
        }

        // The counter reads, for example, "3 / 12". Outside static events it is invisible rather
        // than gone, so the layout keeps its space.
        eventCountText?.let {
            ViewUtils.setVisibleOrInvisible(it, vc.inStaticEvent)
            val vc = vc
            eventCountText?.text = "${vc.staticEventIndex()} / ${vc.task.staticXmlEventCount}"
        }

        timeLeftText?.let { timeLeft ->
            // the time left is hidden while a static music event is shown
            val isStaticMusicEvent = event.type == CourseEventObject.Type.MUSIC && (event as MusicEvent).isStatic
            ViewUtils.setVisibleOrInvisible(timeLeft, !isStaticMusicEvent)

            // The ConstraintSet is cloned from the current layout each time. Sides 3 and 4 are
            // ConstraintSet's TOP and BOTTOM, so static tasks put the time label above the
            // progress bar and other tasks put it below.
            val constraints = LayoutConstraints()
            constraints.clone(taskControllerLayout)
            if (vc.isStaticTask()) {
                constraints.clear(timeLeft.id, 3)
                constraints.connect(timeLeft.id, 4, taskProgressBar.id, 3)
            } else {
                constraints.clear(timeLeft.id, 4)
                constraints.connect(timeLeft.id, 3, taskProgressBar.id, 4)
            }
            constraints.applyTo(taskControllerLayout)
        }

        val progressBar = taskProgressBar
        val vc = vc
        // Video tasks keep this default drawable. Static tasks switch to the second drawable only
        // during a static event, and all other tasks use the third.
        var drawableId = 2131231475
        if (vc.task.type != Task.Type.VIDEO) {
            if (vc.isStaticTask()) {
                if (vc.inStaticEvent) {
                    drawableId = 2131231474
                }
            } else {
                drawableId = 2131231473
            }
        }
        progressBar.progressDrawable = getDrawable(drawableId)
        (progressBar.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
            params.setMargins(
                (progressBar.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
                progressBar.resources.getDimensionPixelSize(
                    if (!vc.isStaticTask()) 2131166679 else 2131166683
                ),
                (progressBar.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0,
                (progressBar.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
            )
            // Only the top margin changes, taken from one of two dimensions depending on whether
            // the task is static. The other margins are copied from the current params.
            progressBar.layoutParams = params
        }
    }

    /**
     * Stops media and the clock before any completion work. stopTaskPlayer clears the queue and
     * removes the frame callback, so no queued event is dispatched while the end screens are
     * shown.
     */
    fun onTaskEnded() {
        AppLogger.tag("TaskPlayerActivity")
        AppLogger.debug("task ended")

        // stop video playback
        currentMediaFragment?.pause()

        stopTaskPlayer()

        // skip not allowed when the task has ended
        ViewUtils.setVisibleOrGone(skipBtn, false)
        // Hidden and disabled, so a pending tap on skip cannot run onTaskEnded again.
        skipBtn.isEnabled = false

        val vc = vc
        // In practice mode, unless practice mode is disabled globally, the task is not completed.
        // The finish fragment gets this activity as playerActivity, and the method stops.
        if (AppGlobals.isPracticeMode && !vc.globalSettings.disablePracticeMode) {
            val fragment = FinishPracticeModeFragment()
            fragment.playerActivity = this
            addToContainer(this, fragment, 2131361889)
            return
        }
        // Every subtype except NON_EDUCATIONAL is completed and gets a summary through
        // ShowSummaryAction on the UI thread.
        if (vc.task.subtype != Task.Subtype.NON_EDUCATIONAL) {
            vc.completeTask(buildSongStats())
            runOnUiThread(ShowSummaryAction(this, 0))
            return
        }
        vc.completeTask(buildSongStats())
        val popoverPresenter = vc.popoverPresenter
        val task = vc.task
        val shouldLockUsage =
            (popoverPresenter.usageHelper.value as UsageManager).shouldLockUsage
        // A NON_EDUCATIONAL task goes to the next task unless UsageManager reports a usage lock.
        // In that case the daily-time-over popup is shown instead.
        if (shouldLockUsage) {
            DelegateHolder(popoverPresenter.usageHelper.value as UsageManager).presentDailyTimeOver(this, task.uid)
        }
        // the next task is started only when no usage lock popup is shown
        if (!shouldLockUsage) {
            goToNext()
        }
    }

    fun stopTaskPlayer() {
        AppLogger.tag("TaskPlayerActivity")
        AppLogger.debug("stop")
        // Guards calls from onStop and exitToHome after onCreate returned early.
        if (!::vc.isInitialized || !::player.isInitialized) return
        val vc = vc

        // increase current usage
        val playedSeconds = player.playedSeconds().toInt()
        // Zero played seconds adds no usage.
        if (playedSeconds != 0) {
            vc.usageManager.increaseDailyUsageBy(playedSeconds, vc.category)
        }

        val player = player
        // This call reaches this activity through actionEventListener, so it must come before the
        // listener is nulled below. It blanks the time label and sets the bar to 0, unless a
        // static music event is current.
        player.actionEventListener?.updateTimeLeft("", 0.0)
        player.startTimeMillis = 0L
        player.pausedAtMillis = 0L
        player.quizEventListener = null
        player.actionEventListener = null
        player.choreographer.removeFrameCallback(player.frameCallback)
        // With its queue cleared and its listeners null, this player does nothing further.
        // restartTask replaces it rather than reusing it.
        player.queue.clear()
        val task = player.task
        AppLogger.debug("task player stopped  for task ${task.title}[${task.uid}]")
    }

    fun goToNext() {
        AppLogger.tag("TaskPlayerActivity")
        AppLogger.debug("next")

        // Checks the fragment currently held under that id. When a lesson summary is on screen,
        // RESULT_OK is set for the caller and the next task starts directly.
        val isLessonSummary = supportFragmentManager.findFragmentById(2131361886) is LessonSummaryFragment
        if (isLessonSummary) {
            // currentTask is obsolete, must be fetched again
            setResult(RESULT_OK)
            startNextTask(vc.nextTask)
            return
        }
        val task = vc.task
        // A task with no lesson counts as not last. The lesson summary appears only on the last
        // task of a lesson whose tasks are all completed; otherwise the next task starts.
        if (task.lesson?.isLastTask(task) ?: false) {
            if (vc.task.lesson?.allTaskCompleted ?: false) {
                AppLogger.tag("TaskPlayerActivity")
                AppLogger.debug("lesson summary")
                val lessonId = vc.task.lesson?.uid
                if (lessonId != null) {
                    val fragment = LessonSummaryFragment()
                    val arguments = Bundle()
                    // The lesson id is passed under the "arglidi" key. Without a lesson uid, no
                    // fragment is added, but UiAction mode 0 still runs.
                    arguments.putString("arglidi", lessonId)
                    fragment.arguments = arguments
                    addToContainer(this, fragment, 2131361886)
                }

                runOnUiThread(UiAction(this, false, 0))
                return
            }
        }
        startNextTask(vc.nextTask)
    }

    /**
     * Non-static tasks lose the loader here. Static tasks keep it until another path calls
     * setLoaderVisible(false).
     */
    fun resumePlayer() {
        AppLogger.tag("TaskPlayerActivity")
        AppLogger.debug("resumeTaskPlayer")

        if (!vc.isStaticTask()) {
            setLoaderVisible(false)
        }
        runOnUiThread(UiAction(this, false, 2))

        val vc = vc
        // Both early returns leave the player paused; resetProgressAndResume clears these two
        // flags.
        if (vc.inStaticEvent) {
            AppLogger.tag("TaskPlayerActivity")
            AppLogger.debug("in static event, won't resume task player.")
            return
        }
        if (vc.waitingForUser) {
            AppLogger.tag("TaskPlayerActivity")
            AppLogger.debug("is waiting for user to play, won't resume task player.")
            return
        }
        // refreshState runs before the pause check, whether or not the player is paused.
        player.refreshState()
        val player = player
        if (player.isPaused) {
            player.isPaused = false
            val task = player.task
            AppLogger.debug("task player resumed for task ${task.title}[${task.uid}]")
            // shift the start time by the time spent paused
            if (player.pausedAtMillis > 0L) {
                val startTime = player.startTimeMillis
                if (startTime > 0L) {
                    // The start moves forward by the paused span. Started at 10000 ms, paused at
                    // 15000 and resumed at 18000 gives 18000 − 15000 + 10000 = 13000, so 5000 ms
                    // still count as played. A start of 0 is left alone.
                    player.startTimeMillis = System.currentTimeMillis() - player.pausedAtMillis + startTime
                }
            }
            // Cleared so that a later resume without a pause adds no shift.
            player.pausedAtMillis = 0L
            // A task with no media of its own (keyboard, staff) starts its clock on its first resume.
            if (player.startTimeMillis == 0L) player.play() else player.choreographer.postFrameCallback(player.frameCallback)
        }
        // Reached only when neither early return happened; it runs whether or not the player was
        // paused.
        currentMediaFragment?.resume()
    }

    fun showMediaFragment(timestamp: Double, event: CourseEventObject) {
        AppLogger.tag("TaskPlayerActivity")
        AppLogger.debug("video or Audio event $event")
        val vc = vc

        // An event with no resource gets an empty content URI.
        val resource = event.resource
        val contentString = if (resource == null) {
            ""
        } else {
            vc.resourceManager.resourcePath(resource)
        }
        val resourceId = event.uid
        // Subtitles default to "EN" when the resource has no subtitle language.
        val subtitleLang: String = event.resource?.availableSubtitlesLang ?: "EN"

        val container = MediaPlayerFragment()
        val arguments = Bundle()
        arguments.putString("contentUri", contentString)
        arguments.putString("resourceId", resourceId)
        arguments.putString("subtitleLang", subtitleLang)
        container.arguments = arguments

        // An event at timestamp 0.0 gets isPractice false, and any later event gets true.
        container.isPractice = timestamp > 0.0
        container.host = this
        // Stored before placement, so it is kept even for types that are not added to a container.
        // Only VIDEO and AUDIO are placed, each under its own id.
        currentMediaFragment = container

        // show container
        when (event.type) {
            CourseEventObject.Type.VIDEO -> addToContainer(this, container, 2131361886)
            CourseEventObject.Type.AUDIO -> addToContainer(this, container, 2131361888)
            else -> { /* do nothing */ }
        }
    }

    /** The media fragment is buffering or held: the clock waits with the loader shown. */
    fun onPlaybackWaiting() {
        // setPlaybackWaiting shows the loader. onPlaybackStarted later calls resumePlayer, which
        // hides the loader again only for non-static tasks.
        setPlaybackWaiting(true)
        pausePlayer()
    }

    fun setPlaybackWaiting(waiting: Boolean) {
        setLoaderVisible(waiting)
    }

    /** The media fragment plays: the clock runs on. */
    fun onPlaybackStarted() {
        resumePlayer()
    }

    /**
     * Playback errors end the task through the same report-and-exit path as task errors.
     */
    fun onPlayerError(error: Exception) {
        onTaskError(error)
    }

    /** The pause button and the controller area take taps only while enabled. */
    fun setPlayerControlsEnabled(enabled: Boolean) {
        taskControllerLayout.isEnabled = enabled
        skipBtn.isEnabled = enabled
    }

    /** A task picked in the summary's lesson list is started like the next task. */
    fun onTaskSelected(task: Task) {
        startNextTask(task)
    }

    /**
     * Positions are forwarded unchanged.
     */
    override fun onPositionChanged(millis: Long) {
        eventListener?.onPositionChanged(millis)
    }

    fun onTaskError(error: Exception) {
        AppLogger.tag("TaskPlayerActivity")
        AppLogger.error("error $error")
        // reportTaskError logs the error again, sends taskError and leaves the player through
        // exitToHome.
        reportTaskError(error)
    }

    fun reportTaskError(error: Exception) {
        AppLogger.tag("TaskPlayerActivity")
        AppLogger.error("error $error")

        val vc = vc
        val songStats = buildSongStats()
        val analytics = vc.statsTracker
        // The error entry carries code -1 and the exception's localized message.
        val errorStats = AnalyticsEvent(9).putInt("code", -1).putString("message", error.localizedMessage)
        val lessonStats = analytics.z()
        val taskStats = analytics.A()
        val event = AnalyticsEvent("taskError", 0)
        val params = event.params as AnalyticsEvent
        params.put("error", errorStats)
        params.put("lesson", lessonStats)
        params.put("task", taskStats)
        params.put("taskSongStats", songStats)
        sendEvent(event)

        // navigate home
        exitToHome()
    }

    /**
     * start, last and successRate are fixed at 0. duration is player.duration from
     * prepareAndStart, progress is the bar's fraction (for example 2500 / 10000 = 0.25), and
     * played comes from playedSeconds.
     */
    fun buildSongStats(): AnalyticsEvent {
        val zero = 0
        val startValue = zero
        val durationValue = player.duration.toFloat()
        val progressValue = taskProgressBar.progress.toFloat() / taskProgressBar.max
        val playedValue = player.playedSeconds().toFloat()
        val noteValue = 0.0f
        val lastValue = zero
        return AnalyticsEvent(9).putInt("start", startValue).putFloat("duration", durationValue).putFloat("progress", progressValue)
            .putFloat("played", playedValue).putFloat("successRate", noteValue).putInt("last", lastValue)
    }

    fun setupTask(task: Task, category: Categories) {
        // Every call replaces vc with a new controller built from the task and category passed in.
        vc = TaskPlayerController(task, category)

        // set task for practice mode
        val viewModel = practiceModeViewModel
        viewModel.task = task
        // Practice mode starts from the task's last event by default. last() throws on an empty
        // list, so a non-null events list must not be empty here.
        viewModel.currentEvent = task.events?.last()
    }

    /** Starts the given task in this player, as [restartTask] does. */
    fun startTask(task: Task) = restartTask(task)

    /** Resumes playback after the static event's progress animation. */
    fun restartPlayback() = resumePlayer()

    /**
     * Guarded by restartInProgress. The old player is stopped, which records usage and clears the
     * queue, before vc and player are rebuilt.
     */
    fun restartTask(task: Task) {
        if (restartInProgress.get()) {
            AppLogger.tag("TaskPlayerActivity")
            AppLogger.debug("task restart is already in progress, abort restart.")
            return
        }
        AppLogger.tag("TaskPlayerActivity")
        AppLogger.debug("restart with task $task")
        restartInProgress.set(true)

        AppLogger.debug("set audio player BACKGROUND")
        // Audio goes to the background during the rebuild and back to the foreground just before
        // prepareAndStart.
        AudioAPI.getInstance().onBackground()

        // stop player
        stopTaskPlayer()
        // setupTask below reads vc.category from the old vc before replacing it, so the restarted
        // task keeps its category.
        isPlayerStopped = false

        // A restart from the summary (retry, next) takes the summary and its overlay off the screen.
        listOfNotNull(supportFragmentManager.findFragmentByTag(TaskSummaryFragment::class.java.name),
            supportFragmentManager.findFragmentByTag(TaskNavigationOverlayFragment::class.java.name))
            .forEach { utils.FragmentUtils.removeFragment(this, it) }

        // recreate vc
        setupTask(task, vc.category)

        // restart player
        player = TaskPlaybackController(vc.task).apply {
            // The new player gets the listeners that stopTaskPlayer took from the old one.
            quizEventListener = this@TaskPlayerActivity
            actionEventListener = this@TaskPlayerActivity
        }
        AppLogger.debug("set audio player FOREGROUND")
        AudioAPI.getInstance().onForeground()
        // prepareAndStart shows the loader, rebuilds the queue and fetches the resources again.
        prepareAndStart()
    }

    fun exitToHome() {
        // Home is started only when this activity is the root of its task. Otherwise finish simply
        // returns to the previous activity.
        if (isTaskRoot) {
            AppLogger.tag("TaskPlayerActivity")
            AppLogger.debug("task is root, navigate to home screen.")
            startHomeActivity(ActivityInitiator.TASK_PLAYER, this)
        }

        stopTaskPlayer()
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a result for request code 8798 with RESULT_OK and a true ExistingUser extra starts
        // home with the LOGIN initiator; any other result is ignored here.
        if (requestCode == 8798 && resultCode == RESULT_OK &&
            (data?.getBooleanExtra("ExistingUser", false) ?: false)
        ) {
            startHomeActivity(ActivityInitiator.LOGIN)
        }
    }

    override fun onDisplayTaskTopTextMessage(
        text: String?,
        icon: TextEvent.Icon,
        type: TopMessageView.Style,
        clickEnabled: Boolean,
        disableTransitions: Boolean?,
        duration: Int,
        transparency: Float?,
    ) {
        // The message view is updated on the UI thread through TopMessageShowTask.
        runOnUiThread(
            TopMessageShowTask(
                this,
                text,
                icon,
                type,
                duration,
                transparency,
                clickEnabled
            )
        )
    }

    /**
     * Shows [text] in the top message view: [scrimHeight] sizes the scrim (unset fills the view),
     * [keyboardHeight] places the message over the keyboard, and [dismiss] hides it.
     */
    fun showLocalizedText(text: String?, icon: TextEvent.Icon, style: TopMessageView.Style, dismiss: Boolean,
                          scrimHeight: Int = TopMessageView.UNSET_VALUE, keyboardHeight: Float? = null) {
        runOnUiThread(TopMessageShowTask(this, text, icon, style, scrimHeight, keyboardHeight, dismiss))
    }

    /**
     * makeIntent writes the taskId and category keys that onCreate reads, plus the
     * showIapCompletePopup flag.
     */
    companion object {
        const val STABLE = 0

        /** The intent that plays [taskId] of [category] (a Categories value), the IAP popup first if asked. */
        @JvmStatic
        fun makeIntent(context: Context, taskId: String, category: String, showIapCompletePopup: Boolean): Intent =
            Intent(context, TaskPlayerActivity::class.java)
                .putExtra("taskId", taskId)
                .putExtra("category", category)
                .putExtra("showIapCompletePopup", showIapCompletePopup)
    }

}
