/*
 * Holds the state of one staff task run and supplies its loading and analytics. load parses each
 * music event's cached resource on a background thread. The parse continuations fill a shared
 * ConcurrentHashMap, and a final continuation receives it once all parses succeed. findEventState
 * later reads parsers from eventStates by event uid. The run flags are plain or atomic fields that
 * restart clears. reportSongComplete combines presenter progress and score with lesson, song and
 * task parameters into a songComplete analytics event.
 */
package com.galmefen.piano.keyboard.tasks.staff

import com.galmefen.piano.keyboard.PAApp

import app.course.ResourcePathResolver
import analytics.AnalyticsEvent
import app.hint.NoteStopHintTimer
import com.galmefen.piano.keyboard.bi.BIManager.SongPlayMode
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.course.model.MusicResource
import com.galmefen.piano.keyboard.course.model.Task
import com.galmefen.piano.keyboard.course.model.events.MusicEvent
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragmentVC.Categories
import com.galmefen.piano.keyboard.tasks.player.TaskProvider
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import app.staff.PracticePresenter
import app.staff.MusicXmlParser
import analytics.AnalyticsLogger
import analytics.TaskParamsBuilder
import app.hint.HintTimerController
import playback.AlertSettingsWrapper
import bolts.Continuation
import bolts.Task as BoltsTask
import logging.AppLogger

class StaffTaskController : TaskProvider {
    val task : Task
    val categories : Categories?
    val title : String?
    val userDefaults : UserDefaults
    val settings : GlobalSettings
    val speedProvider : AlertSettingsWrapper
    val titleWithSubtitle : String?
    val eventStates : LinkedHashMap<String, MusicXmlParser>
    val stopOnMissingKeystroke : Boolean
    lateinit var resourceManager : ResourcePathResolver
    val started : AtomicBoolean
    val resumed : AtomicBoolean
    var hintEvent : MusicEvent? = null
    var pendingEvent : MusicEvent? = null
    var holdLoader : Boolean = false
    var songPlayer : HintTimerController? = null
    var timer : NoteStopHintTimer? = null
    var paused : Boolean = false
    var currentEvent : MusicEvent? = null
    var messageType : TextMessageType? = null
    /** Set while the music event waits for the keyboard to show its notes. */
    var completed : Boolean = false
    /** Set while a stop-on-missing-key task waits for the chord it stopped on. */
    val waitingForNote = AtomicBoolean(false)

    /**
     * Requires resumed, plus either a static current event or a stop-on-missing-keystroke task
     * that has started; && binds tighter than ||, so the second branch is (stopOnMissingKeystroke
     * && started).
     */
    fun isSongComplete() : Boolean = this.resumed.get() && (this.isCurrentEventStatic() || this.stopOnMissingKeystroke && this.started.get())

    constructor(task: Task, categories: Categories?, title: String?, userDefaults: UserDefaults, settings: GlobalSettings, speedProvider: AlertSettingsWrapper) {
        this.task = task
        this.categories = categories
        this.title = title
        this.userDefaults = userDefaults
        this.settings = settings
        this.speedProvider = speedProvider
        this.titleWithSubtitle = task.titleWithSubtitle
        this.eventStates = LinkedHashMap()
        this.stopOnMissingKeystroke = task.stopOnMissingKeystroke
        task.failOnMissingKeystrokes
        // The resolver comes from the application component and supplies the cache directory that
        // load reads from.
        this.resourceManager = PAApp.component.resourceManagerProvider.get() as ResourcePathResolver
        this.started = AtomicBoolean(false)
        this.resumed = AtomicBoolean(false)
    }

    /**
     * Plays [task] again from its start: the run's flags, message and pending event are cleared
     * and the hint timers stopped.
     */
    fun restart(task: Task) {
        AppLogger.instance.debug("restart task ${task.uid}")
        started.set(false)
        resumed.set(false)
        waitingForNote.set(false)
        completed = false
        messageType = null
        pendingEvent = null
        // Both timers are optional; whichever is null is skipped.
        songPlayer?.stopHintTimers()
        timer?.M()
    }

    fun isCurrentEventStatic(): Boolean
        {
            val currentEvent: MusicEvent? = this.currentEvent
            // A null current event counts as not static, so taskStats reports DYNAMIC before any
            // event is set.
            return currentEvent?.isStatic ?: false
        }


    override fun load(): BoltsTask<*> {
        // Only MusicEvent entries are loaded, and the map is presized to their count.
        val events : List<MusicEvent> = this.task.events.filterIsInstance<MusicEvent>()
        val loaders = ConcurrentHashMap<String, MusicXmlParser>(events.size)
        val tasks = ArrayList<BoltsTask<*>>()
        for (event in events) {
            val resource = event.resource
            var task: BoltsTask<*>? = null
            // Events without a resource add no task, so whenAll waits only for events that have a
            // file.
            if (resource != null) {
                val file = File(File(resourceManager.fileUtils.cacheDir, "resources"), resource.localizedContentPath)
                // Parsing runs on the background executor, and each continuation runs on the
                // thread that finished it (Bolts' immediate executor).
                task = BoltsTask.callInBackground(StaffFileLoader(file, event.tempo, event.noteStyle))
                    .continueWith(StaffParseContinuation(this, resource, event, loaders))
            }
            if (task != null) {
                tasks.add(task)
            }
        }
        // onSuccess runs the load continuation only if every parse task succeeded; a failed or
        // cancelled parse passes through to the returned task.
        return BoltsTask.whenAll(tasks).onSuccess(StaffLoadContinuation(loaders, this))
    }

    fun reportSongComplete(practicePresenter : PracticePresenter?) {
        val task = this.task
        // Tasks whose score is -1 log nothing.
        if (task.score == -1.0f) {
            return
        }

        val zeroStat = 0
        // Total divisions times seconds per division; 480 divisions at 0.25 s each give 120.
        // Without a presenter, this and every other stat is 0.
        val durationMs = (practicePresenter?.run { parser.totalDuration * parser.secondsPerDivision() } ?: 0f)
        // The last resume time in seconds, capped at the duration and then divided by it. For
        // example, 90000 ms against a duration of 120 gives 0.75, and any time past the end gives
        // 1.
        val progress = (practicePresenter?.run {
            var progress = lastResumeMs / 1e3f
            if(progress > parser.totalDuration * parser.secondsPerDivision()) {
                progress = parser.totalDuration * parser.secondsPerDivision()
            }

            progress / (parser.totalDuration * parser.secondsPerDivision())
        } ?: 0f)
        // The same capped time in seconds, left undivided.
        val listenProgress = (practicePresenter?.run {
            var listenProgress = lastResumeMs / 1e3f
            if(listenProgress > parser.totalDuration * parser.secondsPerDivision()) {
                listenProgress = parser.totalDuration * parser.secondsPerDivision()
            }
            listenProgress

        } ?: 0f)
        val successRate = (practicePresenter?.score?.run {
            // For example, 3 hits and 1 miss give 0.75. With no attempts the rate is 0,
            // which avoids dividing by zero.
            if(hits + misses != 0) ((hits.toFloat() / (hits + misses)) )else 0f
        } ?: 0f)

        // start and last are always 0 here.
        val stats = AnalyticsEvent(9).putInt("start", zeroStat).putFloat("duration", durationMs).putFloat("progress", progress)
            .putFloat("played", listenProgress).putFloat("successRate", successRate)
            .putInt("last", 0)
        val lessonParams = this.lessonStats()
        val songParams = this.taskStats()
        val taskParams = TaskParamsBuilder.build(task, this.categories, this.title)
        // lessonParams is null when the task has no lesson; see lessonStats.
        val event : AnalyticsEvent = AnalyticsEvent("songComplete", 27)
        (event.params as AnalyticsEvent).put("lesson", lessonParams)
        (event.params as AnalyticsEvent).put("song", songParams)
        (event.params as AnalyticsEvent).put("task", taskParams)
        (event.params as AnalyticsEvent).put("taskSongStats", stats)

        AnalyticsLogger.log(event)
    }

    fun lessonStats(): AnalyticsEvent? {
        val lesson = this.task.lesson ?: return null
        val uid = lesson.uid
        val title = lesson.title
        val payload = AnalyticsEvent(1)
        payload.put("id", uid)
        payload.put("name", title)
        return payload
    }

    fun taskStats(): AnalyticsEvent {
        val appSection = this.categories?.value
        // With no current event, fbmId and id are both null.
        val resource = this.currentEvent?.let { it.resource as MusicResource }
        val fbmId = resource?.FBGSongId
        val id = this.currentEvent?.uid
        val keysInputSource = this.userDefaults.inputSourceType.toString()
        val playMode = (if (this.isCurrentEventStatic()) SongPlayMode.STATIC else SongPlayMode.DYNAMIC).value
        val title = task.title
        val payload = AnalyticsEvent(1)
        payload.put("appSection", appSection)
        payload.put("fbmId", fbmId)
        payload.put("id", id)
        payload.put("keysInputSource", keysInputSource)
        payload.put("playMode", playMode)
        payload.put("title", title)
        return payload
    }

    /**
     * Matches on uid only, so events that share a uid share a parser. An event that was never
     * stored in eventStates gets null.
     */
    fun findEventState(musicEvent: MusicEvent): MusicXmlParser? {
        AppLogger.instance.tag("StaffTaskFragmentVC")
        AppLogger.instance.debug("music event " + musicEvent.uid)
        return this.eventStates.get(musicEvent.uid)
    }
}
