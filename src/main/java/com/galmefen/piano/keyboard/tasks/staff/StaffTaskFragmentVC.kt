/*
 * Controls a staff task. It parses the MusicXML of every music event in the background and swaps
 * the finished set into parsersByEventId, where getParser looks parsers up by event uid. It
 * decides whether playback may advance from the static mode of the current event, the lesson flag
 * and the initialized and pending flags. It also builds a progress event from lesson, song and
 * task stats properties. resourceManager is assigned in init, and getParser only finds parsers
 * once loadMusicParsers has succeeded.
 */
package com.galmefen.piano.keyboard.tasks.staff

import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.audio.AudioAPI
import com.galmefen.piano.keyboard.bi.BIManager
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.course.model.Task
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragmentVC
import com.galmefen.piano.keyboard.staff.MusicXMLParser

import piano.app.main.core.bi.events.LessonProps
import piano.app.main.core.bi.events.SongProps
import piano.app.main.core.bi.events.TaskProgressEvent
import piano.app.main.core.bi.events.TaskProps
import piano.app.main.core.bi.events.TaskStatsProps
import piano.app.main.core.course.ResourceManager
import piano.app.main.core.course.model.MusicResource
import piano.app.main.core.course.model.events.MusicEvent
import app.di.AppComponent
import piano.app.main.core.playback.PlaybackWindow
import piano.app.main.core.prefs.UserDefaults
import piano.app.main.core.tasks.base.LoadableTaskVC
import piano.app.main.core.tasks.staff.ParseMusicXMLCallable
import piano.app.main.core.tasks.staff.parts.StaffTaskExecutor
import piano.app.main.core.tasks.staff.parts.StaffTaskHandler
import d.i.b.b.p_2

import bolts.Continuation
import bolts.Task as BoltsTask

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

class StaffTaskFragmentVC(
    val task: Task,
    val category: HomeSideMenuFragmentVC.Categories?,
    val sourceName: String?,
    val userDefaults: UserDefaults,
    val settings: GlobalSettings
) : LoadableTaskVC {

    val taskId: String
    var handler: StaffTaskHandler? = null
    var executor: StaffTaskExecutor? = null
    val isLessonTask: Boolean = task.isLessonTask()
    /**
     * Written only by the success step of loadMusicParsers, which replaces its whole content at
     * once.
     */
    val parsersByEventId: MutableMap<String, MusicXMLParser> = mutableMapOf()
    var isMuted: Boolean = false
    var isPreview: Boolean = false
    var currentEvent: MusicEvent? = null
    var isStarted = false
    /**
     * Read by canAdvance without being cleared; consumePending reads it and clears it.
     */
    var pending = AtomicBoolean(false)
    var initialized = AtomicBoolean(false)
    var textMessageType: TextMessageType? = null
    var staticIntroShown = false
    var previousEvent: MusicEvent? = null
    var dynamicEvent: MusicEvent? = null
    lateinit var resourceManager: ResourceManager

    enum class TextMessageType {
        STATIC_INTRO,
        STATIC_EVENT_COMPLETION,
        ;
    }

    /**
     * The cast throws if the app component is not an AppComponent. ParseContinuation and
     * loadMusicParsers both read resourceManager.
     */
    init {
        taskId = task.uid()
        task.info.prepare()
        resourceManager = (PAApp.component as AppComponent).resourceManagerProvider.get()
    }

    fun sendTaskEvent(windowEvent: PlaybackWindow?) {
        // A window length of exactly -1.0f means no event is sent at all.
        if (task.windowLength() == -1.0f) return
        // Score and BeatIndex are always 0 and EventId is null. Elapsed time, position and both
        // ratios fall back to 0 without a windowEvent. CompletionRatio is position divided by
        // beatCount times beatDuration; position 1 with 4 beats of 0.5 gives 1 / 2 = 0.5.
        val action = TaskProgressEvent(
            buildLessonInfo(), buildEventInfo(), TaskProps(
                TaskProps.Category(category?.value),
                TaskProps.TaskId(task.id()),
                TaskProps.TaskIndex(task.lesson()?.taskIndex(task)),
                TaskProps.Title(task.getTitle()),
                TaskProps.EventId(null),
                TaskProps.TaskType(task.info.type().toString()),
                TaskProps.SourceName(sourceName),
                TaskProps.SourceId(task.sourceId().toString()),
            ), TaskStatsProps(
                TaskStatsProps.Score(0),
                TaskStatsProps.ElapsedTime(windowEvent?.elapsedTime() ?: 0F),
                TaskStatsProps.CompletionRatio(
                    if (windowEvent != null)
                        windowEvent.position() / (windowEvent.parser.beatCount() * windowEvent.parser.beatDuration)
                    else 0F
                ),
                TaskStatsProps.Position(windowEvent?.position() ?: 0F),
                TaskStatsProps.HitRatio(
                    windowEvent?.score?.let {
                        // share of correct notes; stays 0 while nothing was played
                        if (it.wrongCount + it.correctCount != 0)
                            // For example, 3 correct and 1 wrong gives 3 / 4 = 0.75.
                            it.correctCount.toFloat() / (it.wrongCount + it.correctCount)
                        else 0F
                    } ?: 0F
                ),
                TaskStatsProps.BeatIndex(0),
            ))
        p_2.j1(action)
    }

    override fun loadMusicParsers(): BoltsTask<LoadableTaskVC> {
        // Only MusicEvent entries are parsed, and those without a resource are skipped, so
        // getParser returns null for them.
        val musicEvents = task.events().filterIsInstance<MusicEvent>()
        // The map is concurrent because continuations of parses running in parallel may write to
        // it from different threads.
        val localParsers = ConcurrentHashMap<String, MusicXMLParser>(musicEvents.size)
        val backgroundTasks = mutableListOf<BoltsTask<*>>()
        musicEvents.forEach { musicEvent ->
            run {
                val musicResource = musicEvent.resource
                if (musicResource != null) {
                    val file = File(resourceManager.resourceDir(), musicResource.fileName())
                    // Each parse starts in the background right away, using the event's tempo and
                    // note style.
                    val parseTaskBolts = BoltsTask.callInBackground(
                        ParseMusicXMLCallable(file, musicEvent.tempo, musicEvent.noteStyle)
                    )
                    backgroundTasks.add(
                        parseTaskBolts.continueWith(
                            ParseContinuation(
                                musicResource,
                                musicEvent,
                                this@StaffTaskFragmentVC,
                                localParsers
                            )
                        )
                    )
                }
            }
        }
        // If any parse fails, the onSuccess step is skipped and the returned task faults, which
        // leaves parsersByEventId unchanged. With no music events, the wait completes at once and
        // the map ends up empty.
        val all = BoltsTask.whenAll(backgroundTasks)
        return all.onSuccess(Continuation<Void, LoadableTaskVC> {
            s.a.a.b("StaffTaskFragmentVC").a("parsing all music events on task completed successfully: $localParsers")
            // Clearing first drops parsers from an earlier load, so only this load's results
            // remain.
            parsersByEventId.clear()
            parsersByEventId.putAll(localParsers)
            this@StaffTaskFragmentVC
        })
    }

    fun buildLessonInfo(): LessonProps? {
        val lesson = task.lesson()
        return if (lesson != null) {
            LessonProps(
                LessonProps.LessonId(lesson.id()),
                LessonProps.LessonTitle(lesson.getTitle())
            )
        } else {
            null
        }
    }

    /**
     * Play mode is STATIC only when the current event is static; with no current event it counts
     * as DYNAMIC.
     */
    fun buildEventInfo(): SongProps {
        val musicEvent = currentEvent
        // SongId is null when there is no current event or its resource is not a MusicResource.
        val resourceTag = SongProps.SongId(musicEvent?.let { it.resource as? MusicResource }?.musicId)
        return SongProps(
            SongProps.Category(category?.value),
            resourceTag,
            SongProps.EventId(musicEvent?.uid),
            SongProps.SessionCount(userDefaults.launchCount.toString()),
            SongProps.PlayMode((if (isStaticMode()) BIManager.SongPlayMode.STATIC else BIManager.SongPlayMode.DYNAMIC).value),
            SongProps.SongName(task.getTitle())
        )
    }

    fun getParser(musicEvent: MusicEvent): MusicXMLParser? {
        s.a.a.b("StaffTaskFragmentVC").a("music event " + musicEvent.uid)
        return parsersByEventId[musicEvent.uid]
    }

    /**
     * A static current event is enough once the controller is initialized. Otherwise advancing
     * needs both a lesson task and a raised pending flag, so a non-lesson, non-static task never
     * advances. Pending is read here and not cleared.
     */
    fun canAdvance() = initialized.get() && (isStaticMode() || (isLessonTask && pending.get()))

    /**
     * A null current event counts as not static.
     */
    fun isStaticMode() = currentEvent?.isStatic ?: false

    fun pausePlayback2() = AudioAPI.getInstance().pausePlayback()

    /**
     * Returns the pending value it sees and clears it if it was set. With pending true, the first
     * call returns true and the next call returns false.
     */
    fun consumePending() = AtomicBoolean(pending.get()).also { if (it.get()) pending.set(false) }.get()

}
