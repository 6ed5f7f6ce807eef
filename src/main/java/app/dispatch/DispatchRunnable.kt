/*
 * Runs one of several unrelated UI, analytics and playback actions on the thread it is posted to,
 * picked by the integer kind given at construction. Each branch of run casts target and payload to
 * the exact types that branch needs, so a kind paired with objects of other types throws
 * ClassCastException. Kind 5 goes through showSnackbar; the other handled kinds run inline. Any
 * kind without a branch (for example 2, 4 or anything above 19) does nothing. The three
 * constructor values are the only state, and nothing is changed between runs, so one instance can
 * be run repeatedly with the same effect each time.
 */
package app.dispatch

import com.galmefen.piano.keyboard.PAApp
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.snackbar.Snackbar
import app.core.UpdateManager
import app.ui.click.ViewClickDispatcher
import bolts.Task as BoltsTask
import com.callavex.bi.BiReportManager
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
import com.galmefen.piano.keyboard.tasks.player.TaskPlayerActionFunction
import com.galmefen.piano.keyboard.tasks.player.TaskPlayerUiAction
import com.galmefen.piano.keyboard.tasks.staff.StaffTaskFragment
import com.galmefen.piano.keyboard.tasks.staff.StaffTaskController
import com.galmefen.piano.keyboard.tasks.summary.TaskSummaryFragment
import androidx.constraintlayout.widget.ConstraintSet
import app.core.DisplayUtils
import analytics.AnalyticsLogger
import javax.inject.Provider
import com.galmefen.piano.keyboard.tasks.keyboard.KeyboardTaskFragmentVC
import kotlin.jvm.functions.Function0
import lessons.flow.StartLessonArgs
import logging.AppLogger
import org.json.JSONArray
import org.json.JSONException
import app.popover.PopoverDialog
import reveal.RowRevealRunnable
import analytics.AnalyticsEvent
import app.staff.PracticePresenter
import app.dispatch2.LessonItem
import app.dispatch2.TaskSummaryViewHolder
import com.galmefen.piano.keyboard.pianokeys.SynthNote
import analytics.TaskParamsBuilder

/**
 * Runs one of several queued actions, chosen by [kind], on [target] with [payload].
 */
class DispatchRunnable(
    val kind: Int,
    val target: Any?,
    val payload: Any?
) : Runnable {

    /**
     * Builds an indefinite snackbar whose text is the course start string followed by one emoji
     * character, with a green close action whose click goes to a ViewClickDispatcher over the same
     * UpdateManager.
     */
    private fun showSnackbar() {
        // showSnackbar expects target to be a PABaseActivity and payload the UpdateManager whose
        // Play Core manager completes the downloaded update; any other pairing throws
        // ClassCastException at these casts.
        val activity = this.target as PABaseActivity
        val course = this.payload as UpdateManager

        // The activity's content frame serves as the anchor view that Snackbar.make searches
        // upward from.
        val rootView: View = activity.findViewById<View>(android.R.id.content)
        val baseMessage = activity.getString(R.string.course_start_message)
        val emoji = String(Character.toChars(0x1F389))
        val message = "$baseMessage $emoji"

        // Snackbar.make hosts it in the nearest CoordinatorLayout or the content frame; -2 keeps it
        // shown until the action is taken.
        val snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_INDEFINITE)

        val actionText = activity.getString(R.string.close)
        val clickListener = ViewClickDispatcher(course, 4)
        snackbar.setAction(actionText, clickListener)

        // Context.getColor(int) needs API 23 or higher; the holo green system color is used for
        // the action text.
        val green = activity.getColor(android.R.color.holo_green_light)
        snackbar.setActionTextColor(green)
        snackbar.show()
    }

    /**
     * Every branch reads target and payload only for its own kind, so adding a kind means adding a
     * branch with its own casts; unknown kinds fall through silently.
     */
    override fun run() {
        when (this.kind) {
            0 -> {
                val activity1 = this.target as PABaseActivity
                // The payload is cast to Function0 and then, unchecked, to () -> Unit, so any
                // zero-argument function object is accepted here.
                val navigationAction = this.payload as Function0<*>
                // createUpdateDialog may return null, and then nothing is shown.
                val dismiss = activity1.popupPresenter.createUpdateDialog(activity1, navigationAction as () -> Unit)
                dismiss?.show()
            }
            1 -> {
                val nextIndex = this.target as TaskSummaryFragment
                val state = this.payload as LessonItem
                // findViewHolderForAdapterPosition returns null when the row at that index is not
                // currently laid out, so an off-screen next task is simply not highlighted.
                val `object` = nextIndex.recyclerView.findViewHolderForAdapterPosition(state.index) as TaskSummaryViewHolder?
                if (`object` != null) {
                    val logger1 = AppLogger.logger
                    logger1.tag("TaskSummaryFragment")
                    logger1.debug("focusNextTask: next task index ${state.index}")
                    `object`.setHighlighted(true)
                }
            }
            3 -> {
                val views = this.payload as Array<View>
                // DisplayCutout is only available from API 28; on older devices, or with no
                // cutout, the views are only made visible, with margins unchanged.
                if (Build.VERSION.SDK_INT >= 28) {
                    val window = this.target as Window
                    val insets = window.decorView.rootWindowInsets
                    val cutout = insets.displayCutout
                    if (cutout != null) {
                        for (view in views) {
                            val params = view.layoutParams as ViewGroup.MarginLayoutParams
                            // Three quarters of the left safe inset is added to each view's start
                            // margin; a safeInsetLeft of 120 px adds 90 px. The margin is added on
                            // top of the current one, so running this again shifts the views a
                            // second time.
                            val newMargin = (cutout.safeInsetLeft * 0.75f).toInt()
                            params.marginStart += newMargin
                            view.layoutParams = params
                            // Each view is made visible only after its margin is adjusted, so it
                            // appears already in its final position.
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
            5 -> {
                showSnackbar()
            }
            7 -> {
                val lessonsFragment = this.target as LessonsFragment
                // A fragment that is no longer added is skipped, so a delayed post that arrives
                // after the fragment is removed does nothing.
                if (lessonsFragment.isAdded) {
                    val lessonUid = this.payload as String
                    val navigationAction = StartLessonArgs(lessonUid, true)
                    try {
                        lessonsFragment.findNavController().navigate(navigationAction)
                        // pendingSetup is flipped only after navigate returns; if an
                        // IllegalStateException is thrown, the flag keeps its value and the
                        // failure is only logged.
                        lessonsFragment.pendingSetup = !lessonsFragment.pendingSetup
                    } catch (exception: IllegalStateException) {
                        val msg = exception.message
                        val logger = AppLogger.logger
                        logger.tag("LessonsFragment")
                        logger.debug("did not navigate to lessonInfo due to $msg")
                    }
                }
            }
            9 -> {
                val summaryFragment = this.target as LessonSummaryFragment
                if (summaryFragment.isAdded) {
                    // Turning off clipping on both the root and the rows container lets rows draw
                    // outside their parents' bounds while they animate in.
                    summaryFragment.rootView.clipChildren = false
                    val rowsContainer = this.payload as LinearLayout
                    rowsContainer.clipChildren = false
                    val rowCount = rowsContainer.childCount
                    var delay = 0L
                    for (i in 0 until rowCount) {
                        // Rows are looked up by an id equal to their index, so the container's
                        // children must carry ids 0 through childCount - 1; otherwise the cast to
                        // ConstraintLayout fails on null.
                        val row = rowsContainer.findViewById<View>(i) as ConstraintLayout
                        val animatorSet = row.findViewById<TextView>(R.id.text1)
                        // The vc topics list must hold at least as many entries as there are rows,
                        // or indexing it throws.
                        animatorSet.setText((summaryFragment.vc.topics as List<*>)[i] as CharSequence)
                        val subject = row.findViewById<TextView>(R.id.text2)
                        subject.setText((summaryFragment.vc.topics as List<*>)[i] as CharSequence)
                        val starter = ConstraintSet()
                        // The start-state ConstraintSet is loaded from the start layout and handed
                        // to RowRevealRunnable, which runs on the fragment's handler.
                        starter.load(row.context, R.layout.item_lessons_summary_key_value_start)
                        // Each row is revealed 700 ms after the previous one.
                        delay += 700L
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
                // Each event is copied into the pending report's items one at a time; one that
                // fails with JSONException is logged and skipped, so with 3 events and 1 failure,
                // 2 are added.
                for (i in 0 until events.length()) {
                    try {
                        (eventsTxn.items as JSONArray).put(events.get(i))
                    } catch (e: JSONException) {
                        Log.e("d", "can't add event", e)
                    }
                }
                // A report is scheduled only when no timer is pending, so batches that arrive
                // before it fires join the same report.
                if (biReport.reportTimer == null) {
                    biReport.scheduleReport()
                }
            }
            11 -> {
                val midiController = this.target as KeyboardView
                // The pressed key's tag must hold a SynthNote; that note is the one released on
                // the keyboard.
                val tag = (this.payload as PianoKeyView).tag
                val statement = (tag as SynthNote).note
                midiController.releaseNote(statement)
            }
            12 -> {
                val soundFX = this.target as PopoverDialog
                val soundPlayer = soundFX.callbacks
                // With no sound player set, no sound is played.
                if (soundPlayer != null) {
                    // The payload is cast only when a player is set, so a wrong payload type goes
                    // unnoticed while callbacks is null.
                    soundPlayer.play(this.payload as SoundEffectPlayer.Sound)
                }
            }
            18 -> {
                // The payload is a finished bolts Task whose result is the view controller for the
                // task to start; its type, not the task type, decides whether the keyboard or
                // staff wiring can succeed.
                val taskDAO = (this.payload as BoltsTask<*>).result
                val startTaskUseCase = this.target as TaskPlayerActivity
                val logger = AppLogger.logger
                logger.tag("TaskPlayerActivity")
                logger.debug("startTask with VC $taskDAO")
                // The branch is chosen by the type of the task held in the activity's own vc,
                // which must already be set before this runs.
                when (startTaskUseCase.vc.task.type) {
                    Task.Type.VIDEO -> {
                        val taskList = startTaskUseCase.vc
                        // Video tasks start their media at position 0.0 with the video event found
                        // in the activity's vc.
                        startTaskUseCase.showMediaFragment(0.0, taskList.findVideoEvent())
                    }
                    Task.Type.KEYBOARD -> {
                        logger.tag("TaskPlayerActivity")
                        logger.debug("keyboard $taskDAO")
                        val task = KeyboardTaskFragment()
                        // A provider that is not a KeyboardTaskFragmentVC leaves the keyboard task without
                        // a fragment, and the rest of startup still runs.
                        if (taskDAO is KeyboardTaskFragmentVC) {
                            val vc = taskDAO
                            task.kbdTaskVC = vc
                            // The fragment is registered as the activity's event listener and
                            // current media fragment before the replace transaction, so the
                            // activity points at it even though commit only schedules the swap.
                            startTaskUseCase.eventListener = task
                            startTaskUseCase.currentMediaFragment = task
                            task.activityCallbacks = startTaskUseCase
                            task.host = startTaskUseCase
                            task.taskPlayerActivity = startTaskUseCase
                            val uid2 = vc.task.uid
                            task.resourceId = uid2
                            startTaskUseCase.supportFragmentManager.beginTransaction().replace(R.id.taskMediaFragment, task).commit()
                        }
                    }
                    Task.Type.MUSIC -> {
                        logger.tag("TaskPlayerActivity")
                        logger.debug("staff $taskDAO")
                        val task2 = StaffTaskFragment()
                        // A MUSIC task requires the provider to be a StaffTaskController, or this
                        // cast throws.
                        val vc2 = taskDAO as StaffTaskController
                        // The staff fragment also gets a KeyboardTaskFragmentVC built from the
                        // same task, next to the StaffTaskController itself.
                        task2.kbdTaskVC = KeyboardTaskFragmentVC(vc2.task)
                        task2.staffTaskVC = vc2
                        startTaskUseCase.eventListener = task2
                        startTaskUseCase.currentMediaFragment = task2
                        task2.host = startTaskUseCase
                        task2.taskPlayerActivity = startTaskUseCase
                        task2.taskPlayerActivity2 = startTaskUseCase
                        task2.loader = startTaskUseCase
                        val task3 = startTaskUseCase.vc.task.uid
                        // Unlike the keyboard branch, the resource id comes from the activity's vc
                        // task rather than from the loaded controller.
                        task2.resourceId = task3
                        task2.playerListener = TaskPlayerActionFunction(startTaskUseCase, 0)
                        startTaskUseCase.supportFragmentManager.beginTransaction().replace(R.id.taskMediaFragment, task2).commit()
                    }
                    else -> {
                    }
                }
                // UI updates are sent through runOnUiThread, and the skip button is turned on for
                // every task type.
                startTaskUseCase.runOnUiThread(TaskPlayerUiAction(startTaskUseCase, true, 0))
                startTaskUseCase.updateSkipButton(true)
                // Keyboard tasks do not make the activity the click listener of the task
                // controller layout; every other type does.
                if (startTaskUseCase.vc.task.type != Task.Type.KEYBOARD) {
                    val onClickListener = startTaskUseCase.taskControllerLayout
                    onClickListener.setOnClickListener(startTaskUseCase)
                }
                logger.tag("TaskPlayerActivity")
                logger.debug("start")
                // The task has started again: a restart is over, and the next one may come.
                startTaskUseCase.restartInProgress.set(false)
                val taskVersion = startTaskUseCase.vc
                val activity1 = taskVersion.scoringManager
                val jointPt = taskVersion.task.scoringPolicy
                logger.debug("starting scoring manager with policy $jointPt")
                // Scores from a previous run are cleared before the task's scoring policy is set,
                // so a restarted task scores from zero.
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
                // Only music tasks record their uid as the last played music task in the user
                // defaults.
                if (viewState.isMusicTask) {
                    val keyboardViewState = viewState.courseManager
                    val jankObserver = viewState.task.uid
                    keyboardViewState.userDefaults.lastPlayedMusicTaskId = jankObserver
                }
            }
            19 -> {
                val logger = AppLogger.logger
                logger.tag("StaffTaskFragment")
                val musicEvent = this.target as MusicEvent
                logger.debug("musicEvent uid: ${musicEvent.uid} tempo: ${musicEvent.tempo}")
                val callbacks = this.payload as StaffTaskFragment
                // With no host set, the top text message is not reset; the rest of the setup still
                // runs.
                val pageDataObserver = callbacks.taskPlayerActivity2
                if (pageDataObserver != null) {
                    pageDataObserver.onDisplayTaskTopTextMessage(
                        null, TextEvent.Icon.NONE,
                        TopMessageView.Style.STATIC_STAFF_TASK, true, null, 0, null
                    )
                }
                callbacks.staffTaskVC.messageType = null
                val popup = callbacks.practicePresenter
                if (popup != null) {
                    // The current practice presenter is paused before it is replaced with a new
                    // one further down.
                    popup.pause()
                }
                logger.tag("StaffTaskFragment")
                val vPadding = callbacks.keyboardView.width
                logger.debug(" keyboardWidth: $vPadding")
                if (callbacks.staffTaskVC == null) {
                    throw Exception("StaffTaskFragmentVC must be initialized before showing this fragment.")
                }
                val animationController = callbacks.staffTaskVC.findEventState(musicEvent)
                // With no parser for this event, the staff is not set up, but the timer, analytics
                // and handleMusicEvent steps below still run.
                if (animationController == null) {
                    logger.warn("Parser is null for music event $musicEvent, should ABORT task!")
                } else {
                    logger.tag("StaffTaskFragment")
                    logger.debug("got parser for event ${musicEvent.uid}")
                    val survey = callbacks.notesDetector
                    if (survey != null) {
                        // When a notes detector exists, it is switched to polyphonic detection for
                        // the staff task.
                        survey.polyphonic(true)
                    }
                    val rootLayout = callbacks.staffLayout
                    rootLayout.isStatic = musicEvent.isStatic
                    rootLayout.configNotesPositionShift = callbacks.staffTaskVC.settings.notesPositionShift
                    logger.tag("StaffTaskFragment")
                    logger.debug("setup notesPositionShift: ${rootLayout.configNotesPositionShift}")
                    rootLayout.setParser(animationController)
                    val staffTaskLayout = callbacks.staffTaskVC
                    val states = musicEvent.isStatic
                    val omrResult = staffTaskLayout.task
                    // A new PracticePresenter is built for this event and stored on the fragment,
                    // and the staff is scrolled back to time 0 without animation.
                    val omrService = PracticePresenter(rootLayout, callbacks, omrResult, animationController, callbacks, states)
                    rootLayout.scrollToTime(0L, false)
                    callbacks.practicePresenter = omrService
                    val keepAliveListener = ConstraintSet()
                    // The container's current constraints are cloned so that only the staff width
                    // percentage changes when they are applied back.
                    keepAliveListener.clone(callbacks.binding.container)
                    val staffLayoutId = callbacks.staffLayout.id
                    val login = callbacks.staffTaskVC
                    val context = callbacks.context
                    if (context != null) {
                        val largeScreen = DisplayUtils.isLargeScreen(context)
                        // The event state is looked up again here; for the same event it gives the
                        // same parser, so a two-staff score on a phone gets 0.46.
                        val devSettings = login.findEventState(musicEvent)
                        // Staff width as a fraction of the container: with no event state, 0.92 on
                        // large screens and 0.46 otherwise. With a single-staff score, 0.71. With
                        // a two-staff score, 0.92 on large screens and 0.46 otherwise.
                        var staffWidthPercentage = 0.92f
                        if (devSettings == null) {
                            if (!largeScreen) {
                                staffWidthPercentage = 0.46f
                            }
                        } else if (devSettings.singleStaff) {
                            staffWidthPercentage = 0.71f
                        } else if (!largeScreen) {
                            staffWidthPercentage = 0.46f
                        }
                        keepAliveListener.getConstraint(staffLayoutId).layout.widthPercent = staffWidthPercentage
                        keepAliveListener.applyTo(callbacks.binding.container)
                    }
                    logger.tag("StaffTaskFragment")
                    val monitor = rootLayout.resources.configuration
                    logger.debug("smallestWidthDP: ${monitor.smallestScreenWidthDp}")
                    val bridge = callbacks.keyboardView
                    val e = animationController.highestNote
                    val adjustedEncryptedData = animationController.lowestNote
                    // When the keyboard already covers the event's note range, the event starts at
                    // once from the parser's initial position. Otherwise the range is changed and
                    // a new layout is requested, completed is set so the handleMusicEvent call at
                    // the end is skipped, and the fragment becomes the keyboard's ready listener.
                    if (bridge.highestNote == e && bridge.lowestNote == adjustedEncryptedData) {
                        callbacks.startMusicEvent(musicEvent, animationController.initialPosition())
                    } else {
                        bridge.highestNote = e
                        bridge.lowestNote = adjustedEncryptedData
                        bridge.requestLayout()
                        callbacks.staffTaskVC.completed = true
                        callbacks.keyboardView.kbdViewReadyListener = callbacks
                    }
                    // The note style is applied in both cases, whether the event starts now or
                    // waits for the keyboard.
                    callbacks.staffLayout.noteStyle = musicEvent.noteStyle
                }
                val offset = callbacks.staffTaskVC
                // The song player's hint timers are stopped only for events that are not static,
                // and only when a song player exists.
                if (!musicEvent.isStatic) {
                    val type = offset.songPlayer
                    if (type != null) {
                        logger.debug("static: stop game timers")
                        type.stopHintTimers()
                    }
                }
                if (offset.stopOnMissingKeystroke) {
                    // A new stop-on-missing-keystroke timer is built with 2, the fragment and the
                    // current global settings, replacing any earlier timer on the controller.
                    val timer = app.hint.NoteStopHintTimer(2)
                    timer.b = callbacks
                    timer.c = PAApp.component.globalSettingsProvider.get()
                    offset.timer = timer
                }
                // The event is stored as current before analytics and handleMusicEvent, so both
                // see this event.
                offset.currentEvent = musicEvent
                // The songStart event is sent only when the event does not pause on start.
                if (!musicEvent.pauseOnStart) {
                    val musicLayout = offset.categories
                    val contextValue = musicLayout?.value
                    val v115Api = offset.lessonStats()
                    val v4SizeSet = offset.taskStats()
                    val personaTaskPlayerConfig = TaskParamsBuilder.build(offset.task, musicLayout, offset.title)
                    val flyChecker: AnalyticsEvent = AnalyticsEvent("songStart", 28)
                    (flyChecker.params as AnalyticsEvent).putString("context", contextValue)
                    (flyChecker.params as AnalyticsEvent).putPayload("lesson", v115Api)
                    (flyChecker.params as AnalyticsEvent).putPayload("song", v4SizeSet)
                    (flyChecker.params as AnalyticsEvent).putPayload("task", personaTaskPlayerConfig)
                    AnalyticsLogger.send(flyChecker)
                }
                // handleMusicEvent runs only while completed is false; the range-change path above
                // sets it true, so in that case the event is not handled here.
                if (!callbacks.staffTaskVC.completed) {
                    callbacks.handleMusicEvent()
                }
            }
        }
    }
}
