package app.dispatch

import com.galmefen.piano.keyboard.PAApp

import actions.ActionClickListener
import android.annotation.SuppressLint
import android.app.job.JobParameters
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.media.AudioTrack
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import bolts.Task as BoltsTask
import audiosink.AudioOutput
import com.facebook.appevents.cloudbridge.m_2
import com.facebook.login.r
import com.callavex.bi.BiReportManager
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.exoplayer2.B0_2
import com.google.android.exoplayer2.B_2
import com.google.android.exoplayer2.D_2
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.H_2
import com.google.android.exoplayer2.K0_2
import com.google.android.exoplayer2.z0_2
import com.google.android.material.snackbar.SnackbarContentLayout
import com.google.common.reflect.t_2
import com.google.firebase.crashlytics.internal.metadata.UserMetadata
import com.galmefen.piano.keyboard.R
import app.audio.SoundEffectPlayer
import com.galmefen.piano.keyboard.common.PABaseActivity
import com.galmefen.piano.keyboard.common.TopMessageView
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.course.model.Task
import com.galmefen.piano.keyboard.course.model.events.MusicEvent
import com.galmefen.piano.keyboard.course.model.events.TextEvent
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragmentVC.Categories
import com.galmefen.piano.keyboard.lessons.LessonsFragment
import com.galmefen.piano.keyboard.lessons.summary.LessonSummaryFragment
import com.galmefen.piano.keyboard.pianokeys.KeyboardView
import com.galmefen.piano.keyboard.pianokeys.PianoKeyView
import com.galmefen.piano.keyboard.tasks.keyboard.KeyboardTaskFragment
import com.galmefen.piano.keyboard.tasks.player.TaskPlayerActivity
import com.galmefen.piano.keyboard.tasks.player.TaskPlayerCallback
import com.galmefen.piano.keyboard.tasks.player.TaskPlayerUiAction
import com.galmefen.piano.keyboard.tasks.player.TaskProvider
import com.galmefen.piano.keyboard.tasks.staff.StaffTaskFragment
import com.galmefen.piano.keyboard.tasks.staff.StaffTaskFragmentVC
import com.galmefen.piano.keyboard.tasks.summary.TaskSummaryFragment
import concurrency.LockGuard
import constraints.ConstraintTemplate
import course.CourseSession
import datasource.UriSource
import device.DeviceInfo
import dispatching.TaskDispatcher
import events.ListenerEvent
import fonts.TypefaceTarget
import analytics.AnalyticsLogger
import helpers.LoadCallback
import helpers.ThemeHelper
import javax.inject.Provider
import java.util.Arrays
import java.util.concurrent.CopyOnWriteArrayList
import com.galmefen.piano.keyboard.tasks.keyboard.KeyboardTaskFragmentVC
import kotlin.jvm.functions.Function0
import lessons.flow.StartLessonArgs
import listenercalls.ExceptionEventCallback
import logging.AppLogger
import media.StreamPeriod
import network.StatusSink
import app.network.EmojiRepo
import org.json.JSONArray
import org.json.JSONException
import playbackstats.StringEventCallback
import app.ui2.ConnectivityMonitor
import app.ui2.DialogConfig
import playerutil.PlayerChecks
import app.popover.PopoverDialog
import resumption.PendingResume
import reveal.RowRevealRunnable
import app.crash2.CrashShield
import analytics.AnalyticsEvent
import shared.PositionMap
import shared.UnseekablePositionMap
import snackbar.SnackbarBuilder
import app.listeners.SwitchClickListener
import snackbar.TimeoutRecord
import app.staff.PracticePresenter
import suggested.EventPredictions
import app.dispatch2.LessonItem
import app.dispatch2.TaskSummaryViewHolder
import surface.VideoSurface
import com.galmefen.piano.keyboard.pianokeys.SynthNote
import analytics.TaskParamsBuilder
import video.MediaSourceHolder
import video.PlayerHolder

/**
 * Runs one of several queued actions, chosen by [kind], on [target] with [payload].
 */
class DispatchRunnable(
    val kind: Int,
    val target: Any?,
    val payload: Any?
) : Runnable {

    @SuppressLint("RestrictedApi")
    private fun showSnackbar() {
        // showSnackbar expects target to be a PABaseActivity and payload a CourseSession; any
        // other pairing throws ClassCastException at these casts.
        val activity = this.target as PABaseActivity<*>
        val course = this.payload as CourseSession

        var rootView: View? = activity.findViewById<View>(android.R.id.content)
        val baseMessage = activity.getString(R.string.course_start_message)
        val emoji = String(Character.toChars(0x1F389))
        val message = "$baseMessage $emoji"
        val styleAttrs = SnackbarBuilder.CONTENT_STYLE_ATTRS

        // Walk up the hierarchy for a CoordinatorLayout or the content frame to host the snackbar.
        var parentGroup: ViewGroup? = null
        // A CoordinatorLayout ends the walk at once, and so does the frame whose id is
        // android.R.id.content. Any other FrameLayout is only remembered, so the highest one seen
        // wins when neither is found. If findViewById returns null, the loop stops with no parent
        // and the exception below is thrown.
        do {
            if (rootView is CoordinatorLayout) {
                parentGroup = rootView
                break
            }
            if (rootView is FrameLayout) {
                if (rootView.id == android.R.id.content) {
                    parentGroup = rootView
                    break
                }
                parentGroup = rootView
            }
            if (rootView != null) {
                val parent = rootView.parent
                rootView = if (parent is View) parent else null
            }
        } while (rootView != null)
        if (parentGroup == null) {
            throw IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.")
        }

        val context = parentGroup.context
        val inflater = LayoutInflater.from(context)
        // Both style attributes must resolve for the first layout to be chosen, otherwise the
        // second is used. The TypedArray is recycled only after both ids have been read, and
        // reading it after recycle is not allowed.
        val attributes = context.obtainStyledAttributes(styleAttrs)
        val resourceId = attributes.getResourceId(0, -1)
        val resourceId1 = attributes.getResourceId(1, -1)
        attributes.recycle()
        val contentLayout = inflater.inflate(
            if (resourceId != -1 && resourceId1 != -1) 2131558578 else 2131558451,
            parentGroup,
            false
        ) as SnackbarContentLayout

        val snackbar = SnackbarBuilder(context, parentGroup, contentLayout, contentLayout)
        (snackbar.contentContainer.getChildAt(0) as SnackbarContentLayout).messageView.text = message
        snackbar.duration = -2

        val actionText = activity.getString(R.string.close)
        val clickListener = ActionClickListener(course, 4)

        val actionView = (snackbar.contentContainer.getChildAt(0) as SnackbarContentLayout).actionView
        // hasAction must match the action view's state, because the timeout flags below depend on
        // it.
        if (!TextUtils.isEmpty(actionText)) {
            snackbar.hasAction = true
            actionView.visibility = View.VISIBLE
            actionView.text = actionText
            actionView.setOnClickListener(SwitchClickListener(0, snackbar, clickListener))
        } else {
            actionView.visibility = View.GONE
            actionView.setOnClickListener(null)
            snackbar.hasAction = false
        }

        val green = activity.getColor(android.R.color.holo_green_light)
        (snackbar.contentContainer.getChildAt(0) as SnackbarContentLayout).actionView.setTextColor(green)

        val repo = EmojiRepo.getInstance()
        val duration = snackbar.duration
        // A duration of -2 is kept as is and no timeout is computed. From API 29 the timeout comes
        // from AccessibilityManager, with flags 3 (icons and text) plus 4 (controls) when an
        // action is shown. Below 29, an action shown while touch exploration is on also yields -2.
        val finalDelay = if (duration == -2) {
            -2
        } else if (Build.VERSION.SDK_INT >= 29) {
            val accessibility = snackbar.accessibilityManager
            val flags = 3 or (if (snackbar.hasAction) 4 else 0)
            accessibility.getRecommendedTimeoutMillis(duration, flags)
        } else {
            if (snackbar.hasAction && snackbar.accessibilityManager.isTouchExplorationEnabled) -2 else duration
        }

        val callback = snackbar.callback
        // Everything under repo.lock has to stay in one block, because current and next are read
        // and replaced together. If this callback is already current, only its duration changes
        // and its timeout is rescheduled. Otherwise it becomes next, or updates next when next
        // already holds it, so the same callback is never queued twice.
        synchronized(repo.lock) {
            if (repo.isCurrent(callback)) {
                val current = repo.current as TimeoutRecord
                current.duration = finalDelay
                (repo.handler as Handler).removeCallbacksAndMessages(current)
                repo.scheduleTimeout(repo.current as TimeoutRecord)
            } else {
                val next = repo.next as TimeoutRecord?
                if (next != null && next.holder.get() === callback) {
                    (repo.next as TimeoutRecord).duration = finalDelay
                } else {
                    repo.next = TimeoutRecord(finalDelay, callback)
                }

                val current = repo.current as TimeoutRecord?
                if (current == null || !repo.tryDismiss(current, 4)) {
                    repo.current = null
                    repo.showNext()
                }
            }
        }
    }

    /**
     * Each kind expects one fixed pair of target and payload types. A mismatched pair fails with
     * ClassCastException at the first cast in its branch.
     */
    override fun run() {
        when (this.kind) {
            0 -> {
                val activity1 = this.target as PABaseActivity<*>
                val navigationAction = this.payload as Function0<*>
                // buildPopup may return null, and then nothing is shown.
                val dismiss = activity1.popupPresenter.buildPopup(activity1, navigationAction)
                dismiss?.show()
            }
            1 -> {
                val nextIndex = this.target as TaskSummaryFragment
                val state = this.payload as LessonItem
                // A null holder skips both the log and the highlight.
                val `object` = nextIndex.recyclerView.F(state.getVisibleTaskIndex()) as TaskSummaryViewHolder?
                if (`object` != null) {
                    val logger1 = AppLogger.default
                    logger1.tag("TaskSummaryFragment")
                    logger1.dbg("focusNextTask: next task index ${state.getVisibleTaskIndex()}")
                    `object`.setHighlighted(true)
                }
            }
            2 -> {
                (this.target as TypefaceTarget).applyTypeface(this.payload as Typeface)
            }
            3 -> {
                val views = this.payload as Array<View>
                // displayCutout is read only from API 28. On every path the views are made
                // visible, and only after any margin change.
                if (Build.VERSION.SDK_INT >= 28) {
                    val window = this.target as Window
                    val insets = window.decorView.rootWindowInsets
                    val cutout = insets.displayCutout
                    if (cutout != null) {
                        for (view in views) {
                            val params = view.layoutParams as ViewGroup.MarginLayoutParams
                            // Three quarters of the left safe inset is added to the existing start
                            // margin. An 80 px inset adds 60 px. The margin grows again each time
                            // this runs.
                            val newMargin = (cutout.safeInsetLeft * 0.75f).toInt()
                            params.marginStart += newMargin
                            view.layoutParams = params
                            view.visibility = View.VISIBLE
                        }
                    } else {
                        for (view in views) {
                            view.visibility = View.VISIBLE
                        }
                    }
                } else {
                    for (view in views) {
                        view.visibility = View.VISIBLE
                    }
                }
            }
            4 -> {
                val events = this.target as String
                val table = this.payload as String
                // The prediction is reported with an empty float array.
                EventPredictions.reportPrediction(events, table, FloatArray(0))
            }
            5 -> {
                showSnackbar()
            }
            6 -> {
                val player = this.target as StreamPeriod
                val headers = player.metadataHeaders
                val timeline = this.payload as PositionMap
                // With metadata headers present, the given map is replaced by one that cannot
                // seek, carrying the sentinel Long.MIN_VALUE + 1.
                player.seekMap = if (headers == null) {
                    timeline
                } else {
                    UnseekablePositionMap(-9223372036854775807L)
                }
                player.durationUs = timeline.getDurationUs()
                // isLive holds only when the length is unknown and the map's duration equals the
                // same sentinel. dataType follows isLive: 7 when live, 1 otherwise.
                player.isLive = !player.isLengthKnown && timeline.getDurationUs() == -9223372036854775807L
                player.dataType = if (player.isLive) 7 else 1
                player.listener.onSourceInfoRefreshed(
                    timeline.isSeekable(),
                    player.isLive,
                    player.durationUs
                )
                // maybeFinishPrepare runs only while prepared is still false.
                if (!player.prepared) {
                    player.maybeFinishPrepare()
                }
            }
            7 -> {
                val lessonsFragment = this.target as LessonsFragment
                if (lessonsFragment.isAdded) {
                    // The isAdded check keeps a detached fragment from navigating.
                    val lessonUid = this.payload as String
                    val navigationAction = StartLessonArgs(lessonUid, true)
                    // An IllegalStateException from navigate is logged and dropped. pendingSetup
                    // is toggled only after a successful navigate.
                    try {
                        ThemeHelper.navigatorFor(lessonsFragment).navigate(navigationAction)
                        lessonsFragment.pendingSetup = !lessonsFragment.pendingSetup
                    } catch (exception: IllegalStateException) {
                        val msg = exception.message
                        val logger = AppLogger.default
                        logger.tag("LessonsFragment")
                        logger.dbg("did not navigate to lessonInfo due to $msg")
                    }
                }
            }
            8 -> {
                val uriSource = this.target as UriSource
                val uri = this.payload as Uri
                // isLoading is cleared before open is called.
                uriSource.isLoading = false
                uriSource.open(uri)
            }
            9 -> {
                val summaryFragment = this.target as LessonSummaryFragment
                if (summaryFragment.isAdded) {
                    // Clipping is turned off on both the root view and the container, so rows may
                    // draw outside their parents' bounds.
                    summaryFragment.rootView.clipChildren = false
                    val rowsContainer = this.payload as LinearLayout
                    rowsContainer.clipChildren = false
                    val rowCount = rowsContainer.childCount
                    var delay = 0L
                    for (i in 0 until rowCount) {
                        // Rows are looked up by id i, so each row in rowsContainer must carry ids
                        // 0 through childCount - 1. vc.d must hold at least rowCount entries.
                        val row = rowsContainer.findViewById<View>(i) as ConstraintLayout
                        val animatorSet = row.findViewById<TextView>(R.id.text1)
                        animatorSet.setText((summaryFragment.vc.topics as List<*>)[i] as CharSequence)
                        val subject = row.findViewById<TextView>(R.id.text2)
                        subject.setText((summaryFragment.vc.topics as List<*>)[i] as CharSequence)
                        val starter = ConstraintTemplate()
                        starter.load(row.context, R.layout.item_lessons_summary_key_value_start)
                        // Each row is revealed 700 ms after the previous one.
                        delay += 700L
                        // Delays add up. With three rows, reveals run at 700, 1400 and 2100 ms
                        // after this call.
                        summaryFragment.handler.postDelayed(
                            RowRevealRunnable(summaryFragment, rowsContainer, i, starter, 0), delay
                        )
                    }
                }
            }
            10 -> {
                val biReport = this.target as BiReportManager
                val eventsTxn = biReport.biReport
                val events = this.payload as JSONArray
                for (i in 0 until events.length()) {
                    // Events are copied one by one, so an event that fails is logged and skipped
                    // while the rest are still added.
                    try {
                        (eventsTxn.items as JSONArray).put(events.get(i))
                    } catch (e: JSONException) {
                        Log.e("d", "can't add event", e)
                    }
                }
                // A report is scheduled only when no timer exists, so repeated batches never start
                // a second timer.
                if (biReport.reportTimer == null) {
                    biReport.scheduleReport()
                }
            }
            11 -> {
                val midiController = this.target as KeyboardView
                val tag = (this.payload as PianoKeyView).tag
                // The key's tag must be a SynthNote, or the cast throws.
                val statement = (tag as SynthNote).note
                midiController.releaseNote(statement)
            }
            12 -> {
                val soundFX = this.target as PopoverDialog
                val soundPlayer = soundFX.callbacks
                // With no callbacks set, no sound is played.
                if (soundPlayer != null) {
                    soundPlayer.play(this.payload as SoundEffectPlayer.Sound)
                }
            }
            13 -> {
                val paramName = this.payload as List<Nothing>
                val eventName = this.target as Int?
                if (!m_2.a.contains(eventName) && m_2.b.contains(eventName)) {
                    // After five prepends in a row, the next qualifying run clears the list and
                    // resets the counter instead.
                    if (m_2.e >= 5) {
                        m_2.b().clear()
                        m_2.e = 0
                    } else {
                        m_2.b().addAll(0, paramName)
                        m_2.e++
                    }
                }
            }
            14 -> {
                val weight = this.target as r
                val bList = this.payload as Bundle
                // The call is skipped while r is tracked. Any Throwable it throws is reported and
                // not rethrown.
                if (!CrashShield.isTracked(r::class.java)) {
                    try {
                        weight.b.r(bList, "fb_mobile_login_heartbeat")
                    } catch (throwable: Throwable) {
                        CrashShield.reportCrash(r::class.java, throwable)
                    }
                }
            }
            15 -> {
                val timeline = this.payload as H_2
                // index keeps the sentinel Long.MIN_VALUE + 1 unless didChange is true.
                var index = -9223372036854775807L
                val oldPlayingPeriodHolder = this.target as com.google.android.exoplayer2.E_2
                oldPlayingPeriodHolder.V -= timeline.c
                val pendingOperationAcks = oldPlayingPeriodHolder.V
                if (timeline.d) {
                    oldPlayingPeriodHolder.W = timeline.e
                    oldPlayingPeriodHolder.X = true
                }
                if (timeline.f) {
                    oldPlayingPeriodHolder.Y = timeline.g
                }
                // The rest of the update runs only when the counter reaches zero after subtracting
                // timeline.c.
                if (pendingOperationAcks == 0) {
                    val timeline1 = timeline.b.a
                    if (!oldPlayingPeriodHolder.v0.a.p() && timeline1.p()) {
                        oldPlayingPeriodHolder.w0 = -1
                        oldPlayingPeriodHolder.x0 = 0L
                    }
                    if (!timeline1.p()) {
                        val trackGroup = Arrays.asList(*(timeline1 as B0_2).w)
                        // The track group count must equal E's size. Otherwise checkArgument fails
                        // before any element is reassigned.
                        PlayerChecks.checkArgument(trackGroup.size == oldPlayingPeriodHolder.E.size)
                        for (j in trackGroup.indices) {
                            (oldPlayingPeriodHolder.E[j] as D_2).b = trackGroup[j] as K0_2
                        }
                    }
                    var didChange = false
                    if (oldPlayingPeriodHolder.X) {
                        didChange = !(timeline.b.b == oldPlayingPeriodHolder.v0.b && timeline.b.d == oldPlayingPeriodHolder.v0.r)
                        if (didChange) {
                            index = if (!timeline1.p() && !timeline.b.b.a()) {
                                val window = timeline.b
                                val id = window.b
                                val duration = window.d
                                val periodUid = id.a
                                val period = oldPlayingPeriodHolder.D
                                timeline1.g(periodUid, period)
                                // Sum of the window's d and the period's e, for example 5_000_000
                                // + 1_000_000 = 6_000_000.
                                val durationUs = duration + period.e
                                durationUs
                            } else {
                                timeline.b.d
                            }
                        }
                    }
                    // X is cleared before f0 is called, so a later update starts from false unless
                    // timeline.d sets it again.
                    oldPlayingPeriodHolder.X = false
                    oldPlayingPeriodHolder.f0(
                        timeline.b,
                        1,
                        oldPlayingPeriodHolder.Y,
                        didChange,
                        oldPlayingPeriodHolder.W,
                        index,
                        -1,
                        false
                    )
                }
            }
            16 -> {
                val msg = this.payload as z0_2
                try {
                    synchronized(msg) {}
                    try {
                        msg.a.b(msg.d, msg.e)
                    } finally {
                        // b(true) runs in finally, so it runs whether or not delivery throws. An
                        // ExoPlaybackException is logged and then rethrown wrapped in
                        // RuntimeException.
                        msg.b(true)
                    }
                } catch (exception4: ExoPlaybackException) {
                    PlayerChecks.logError("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", exception4)
                    throw RuntimeException(exception4)
                }
            }
            17 -> {
                val krashPart = this.target as UserMetadata
                val krashPart2 = this.payload as List<Nothing>
                UserMetadata.b(krashPart, krashPart2)
            }
            18 -> {
                val taskDAO = (this.payload as BoltsTask<*>).result as TaskProvider
                val startTaskUseCase = this.target as TaskPlayerActivity
                val logger = AppLogger.default
                logger.tag("TaskPlayerActivity")
                logger.dbg("startTask with VC $taskDAO")
                when (startTaskUseCase.vc.task.type) {
                    Task.Type.VIDEO -> {
                        val taskList = startTaskUseCase.vc
                        startTaskUseCase.showMediaFragment(0.0, taskList.findVideoEvent())
                    }
                    Task.Type.KEYBOARD -> {
                        logger.tag("TaskPlayerActivity")
                        logger.dbg("keyboard $taskDAO")
                        val task = KeyboardTaskFragment()
                        // A provider that is not a KeyboardTaskFragmentVC leaves the keyboard task without
                        // a fragment, and the rest of startup still runs.
                        if (taskDAO is KeyboardTaskFragmentVC) {
                            val vc = taskDAO
                            task.kbdTaskVC = vc
                            startTaskUseCase.eventListener = task
                            startTaskUseCase.currentMediaFragment = task
                            task.activityCallbacks = startTaskUseCase
                            task.host = startTaskUseCase
                            task.taskPlayerActivity = startTaskUseCase
                            val uid2 = vc.task.uid
                            task.resourceId = uid2
                            LoadCallback.replaceFragment(startTaskUseCase, task, R.id.taskMediaFragment)
                        }
                    }
                    Task.Type.MUSIC -> {
                        logger.tag("TaskPlayerActivity")
                        logger.dbg("staff $taskDAO")
                        val task2 = StaffTaskFragment()
                        // A MUSIC task requires the provider to be a StaffTaskFragmentVC, or this
                        // cast throws.
                        val vc2 = taskDAO as StaffTaskFragmentVC
                        task2.kbdTaskVC = KeyboardTaskFragmentVC(vc2.task)
                        task2.staffTaskVC = vc2
                        startTaskUseCase.eventListener = task2
                        startTaskUseCase.currentMediaFragment = task2
                        task2.host = startTaskUseCase
                        task2.taskPlayerActivity = startTaskUseCase
                        task2.taskPlayerActivity2 = startTaskUseCase
                        task2.loader = startTaskUseCase
                        val task3 = startTaskUseCase.vc.task.uid
                        task2.resourceId = task3
                        task2.playerListener = TaskPlayerCallback(startTaskUseCase, 0)
                        LoadCallback.replaceFragment(startTaskUseCase, task2, R.id.taskMediaFragment)
                    }
                    else -> {
                    }
                }
                startTaskUseCase.runOnUiThread(TaskPlayerUiAction(startTaskUseCase, true, 0))
                startTaskUseCase.updateSkipButton(true)
                // The controller layout gets the click listener for every task type except
                // KEYBOARD.
                if (startTaskUseCase.vc.task.type != Task.Type.KEYBOARD) {
                    val onClickListener = startTaskUseCase.taskControllerLayout
                    onClickListener.setOnClickListener(startTaskUseCase)
                }
                logger.tag("TaskPlayerActivity")
                logger.dbg("start")
                val taskVersion = startTaskUseCase.vc
                val activity1 = taskVersion.scoringManager
                val jointPt = taskVersion.task.scoringPolicy
                logger.dbg("starting scoring manager with policy $jointPt")
                // Scores are cleared before the new policy is set, so earlier scores do not carry
                // into this task.
                activity1.scores.clear()
                activity1.policy = jointPt
                val services = startTaskUseCase.vc.statsTracker
                val categories = services.d as Categories?
                val senseDataArray = categories?.value
                val barT = services.z()
                val remoteConfigSetting = services.A()
                val strokeSupport: AnalyticsEvent = AnalyticsEvent("taskStart", 6)
                (strokeSupport.params as AnalyticsEvent).putString("context", senseDataArray)
                (strokeSupport.params as AnalyticsEvent).putPayload("lesson", barT)
                (strokeSupport.params as AnalyticsEvent).putPayload("task", remoteConfigSetting)
                AnalyticsLogger.send(strokeSupport)
                val viewState = startTaskUseCase.vc
                // The last played music task id is stored only for music tasks.
                if (viewState.isMusicTask()) {
                    val keyboardViewState = viewState.getCourseManager()
                    val jankObserver = viewState.task.uid
                    keyboardViewState.userDefaults.lastPlayedMusicTaskId = jankObserver
                }
            }
            19 -> {
                val logger = AppLogger.default
                logger.tag("StaffTaskFragment")
                val musicEvent = this.target as MusicEvent
                logger.dbg("musicEvent uid: ${musicEvent.uid} tempo: ${musicEvent.tempo}")
                val callbacks = this.payload as StaffTaskFragment
                val pageDataObserver = callbacks.taskPlayerActivity2
                if (pageDataObserver != null) {
                    androidx.privacysandbox.ads.adservices.java.internal.a_2.D(
                        pageDataObserver, null, TextEvent.Icon.NONE,
                        TopMessageView.Style.STATIC_STAFF_TASK, true, 0, null, 112
                    )
                }
                callbacks.getStaffTaskVC().messageType = null
                val popup = callbacks.practicePresenter
                if (popup != null) {
                    popup.pause()
                }
                logger.tag("StaffTaskFragment")
                val vPadding = callbacks.getKeyboardView().width
                logger.dbg(" keyboardWidth: $vPadding")
                if (callbacks.staffTaskVC == null) {
                    throw Exception("StaffTaskFragmentVC must be initialized before showing this fragment.")
                }
                val animationController = callbacks.getStaffTaskVC().findEventState(musicEvent)
                if (animationController == null) {
                    logger.warn("Parser is null for music event $musicEvent, should ABORT task!")
                } else {
                    logger.tag("StaffTaskFragment")
                    logger.dbg("got parser for event ${musicEvent.uid}")
                    val survey = callbacks.notesDetector
                    // Polyphonic detection is turned on only when a detector exists.
                    if (survey != null) {
                        survey.polyphonic(true)
                    }
                    val rootLayout = callbacks.staffLayout
                    rootLayout.setStatic(musicEvent.isStatic)
                    rootLayout.configNotesPositionShift = callbacks.getStaffTaskVC().settings.notesPositionShift
                    logger.tag("StaffTaskFragment")
                    logger.dbg("setup notesPositionShift: ${rootLayout.configNotesPositionShift}")
                    rootLayout.setParser(animationController)
                    val staffTaskLayout = callbacks.getStaffTaskVC()
                    val states = musicEvent.isStatic
                    val omrResult = staffTaskLayout.task
                    val omrService = PracticePresenter(rootLayout, callbacks, omrResult, animationController, callbacks, states)
                    rootLayout.scrollToTime(0L, false)
                    callbacks.practicePresenter = omrService
                    val keepAliveListener = ConstraintTemplate()
                    keepAliveListener.copyFrom(callbacks.getBinding6().container)
                    val staffLayoutId = callbacks.staffLayout.id
                    val login = callbacks.getStaffTaskVC()
                    val context = callbacks.context
                    if (context != null) {
                        val largeScreen = DeviceInfo.isLargeScreen(context)
                        val devSettings = login.findEventState(musicEvent)
                        // Staff width as a fraction of the container: with no event state, 0.92 on
                        // large screens and 0.46 otherwise. With a state that is not fullWidth,
                        // 0.71. With a fullWidth state, 0.92 on large screens and 0.46 otherwise.
                        var staffWidthPercentage = 0.92f
                        if (devSettings == null) {
                            if (!largeScreen) {
                                staffWidthPercentage = 0.46f
                            }
                        } else if (!devSettings.fullWidth) {
                            staffWidthPercentage = 0.71f
                        } else if (!largeScreen) {
                            staffWidthPercentage = 0.46f
                        }
                        keepAliveListener.getConstraint(staffLayoutId).layout.percentWidth = staffWidthPercentage
                        keepAliveListener.applyTo(callbacks.getBinding6().container)
                    }
                    logger.tag("StaffTaskFragment")
                    val monitor = rootLayout.resources.configuration
                    logger.dbg("smallestWidthDP: ${monitor.smallestScreenWidthDp}")
                    val bridge = callbacks.getKeyboardView()
                    val e = animationController.highestNote
                    val adjustedEncryptedData = animationController.lowestNote
                    // When the keyboard already shows the event's note range, the music event
                    // starts right away. Otherwise the range is changed and a layout requested,
                    // completed is set, and the fragment registers as the ready listener to
                    // continue after layout. Because completed is set, handleMusicEvent is also
                    // skipped at the end.
                    if (bridge.highestNote == e && bridge.lowestNote == adjustedEncryptedData) {
                        callbacks.startMusicEvent(musicEvent, animationController.initialPosition())
                    } else {
                        bridge.highestNote = e
                        bridge.lowestNote = adjustedEncryptedData
                        bridge.requestLayout()
                        callbacks.getStaffTaskVC().completed = true
                        callbacks.getKeyboardView().setKbdViewReadyListener(callbacks)
                    }
                    callbacks.staffLayout.noteStyle = musicEvent.noteStyle
                }
                val offset = callbacks.getStaffTaskVC()
                // Game timers are stopped only for events that are not static.
                if (!musicEvent.isStatic) {
                    val type = offset.gameTimers
                    if (type != null) {
                        logger.dbg("static: stop game timers")
                        type.stop()
                    }
                }
                // The timer is built only when stopOnMissingKeystroke is set. Otherwise
                // offset.timer is left unchanged.
                if (offset.stopOnMissingKeystroke) {
                    val timer = app.hint.NoteStopHintTimer(2)
                    timer.b = callbacks
                    timer.c = (PAApp.component.settingsProvider as Provider<*>).get() as GlobalSettings
                    offset.timer = timer
                }
                offset.currentEvent = musicEvent
                // The songStart event is sent only for events that do not pause on start.
                if (!musicEvent.pauseOnStart) {
                    val musicLayout = offset.categories
                    val contextValue = musicLayout?.value
                    val v115Api = offset.lessonStats()
                    val v4SizeSet = offset.taskStats()
                    val personaTaskPlayerConfig = TaskParamsBuilder.build(offset.task, musicLayout, offset.courseInfo)
                    val flyChecker: AnalyticsEvent = AnalyticsEvent("songStart", 28)
                    (flyChecker.params as AnalyticsEvent).putString("context", contextValue)
                    (flyChecker.params as AnalyticsEvent).putPayload("lesson", v115Api)
                    (flyChecker.params as AnalyticsEvent).putPayload("song", v4SizeSet)
                    (flyChecker.params as AnalyticsEvent).putPayload("task", personaTaskPlayerConfig)
                    AnalyticsLogger.send(flyChecker)
                }
                if (!callbacks.getStaffTaskVC().completed) {
                    callbacks.handleMusicEvent()
                }
            }
            20 -> {
                val pending = this.payload as Runnable
                val returnResult = this.target as LockGuard
                // release runs in finally, so the guard is freed even when the runnable throws.
                try {
                    pending.run()
                } finally {
                    returnResult.release()
                }
            }
            21 -> {
                val worker = this.target as ConnectivityMonitor
                val status = worker.getStatus()
                (this.payload as StatusSink).onStatus(status)
            }
            22 -> {
                val jobService = this.target as JobInfoSchedulerService
                val jobParams = this.payload as JobParameters
                // false tells JobScheduler not to reschedule the job.
                jobService.jobFinished(jobParams, false)
            }
            23 -> {
                val nb = this.target as PlayerHolder
                val player = nb.listener.player
                val ms = this.payload as MediaSourceHolder
                player.t0 = ms
                val event = ListenerEvent(ms, 18)
                // The player field is assigned before the event is sent, so handlers of event 25
                // see the new source.
                player.B.sendEvent(25, event)
            }
            24 -> {
                val list = this.target as PlayerHolder
                val lc = list.listener.player.G
                val eventTime = lc.currentEventTime()
                val controller = this.payload as String
                lc.reportEvent(eventTime, 1019, StringEventCallback(eventTime, controller, 3))
            }
            25 -> {
                val hostActivity = this.target as PlayerHolder
                val http = hostActivity.listener.player.G
                val eventTime = http.currentEventTime()
                http.reportEvent(eventTime, 1030, ExceptionEventCallback(eventTime, this.payload as Exception, 15))
            }
            26 -> {
                val gj = this.target as VideoSurface
                val previousTexture = gj.surfaceTexture
                val previousSurface = gj.surface
                val newTexture = this.payload as SurfaceTexture
                // The new Surface wraps the given texture, and both are stored before listeners
                // are told.
                val currentSurface = Surface(newTexture)
                gj.surfaceTexture = newTexture
                gj.surface = currentSurface
                // CopyOnWriteArrayList iterates over a snapshot, so listeners added or removed
                // during the loop do not affect it.
                for (listener in gj.listeners as CopyOnWriteArrayList<B_2>) {
                    listener.a.b0(currentSurface)
                }
                // The old texture and surface are released only after every listener has received
                // the new surface.
                previousTexture?.release()
                previousSurface?.release()
            }
            27 -> {
                val success = this.target as PendingResume
                val failure = this.payload as TaskDispatcher
                success.resumeOn(failure, Unit)
            }
            28 -> {
                val audioSessionId = this.target as PlayerHolder
                val orgUnit = audioSessionId.listener.player.G
                val eventTime = orgUnit.currentEventTime()
                val slot = this.payload as String
                orgUnit.reportEvent(eventTime, 1012, StringEventCallback(eventTime, slot, 2))
            }
            else -> {
                val feed = this.target as AudioTrack
                val data = this.payload as DialogConfig
                // release follows flush. tryAcquire and the count update run in finally, even when
                // flush or release throws.
                try {
                    feed.flush()
                    feed.release()
                } finally {
                    data.tryAcquire()
                    // Shut the shared release executor down once no release is pending.
                    synchronized(AudioOutput.releaseLock) {
                        // plusAssign holds the count from before the decrement, so 1 means this
                        // was the last pending release.
                        val plusAssign = AudioOutput.pendingReleaseCount
                        AudioOutput.pendingReleaseCount--
                        if (plusAssign == 1) {
                            AudioOutput.releaseExecutor!!.shutdown()
                            AudioOutput.releaseExecutor = null
                        }
                    }
                }
            }
        }
    }
}
