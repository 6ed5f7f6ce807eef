package com.galmefen.piano.keyboard.tasks.player

import com.google.common.reflect.t_2
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.course.model.Lesson
import com.galmefen.piano.keyboard.course.model.Task
import com.galmefen.piano.keyboard.course.model.events.CourseEventObject
import com.galmefen.piano.keyboard.course.model.events.MusicEvent
import com.galmefen.piano.keyboard.course.model.events.VideoEvent
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragmentVC
import com.galmefen.piano.keyboard.usage.UsageManager
import alerts.AlertSettingsWrapper
import audio.AudioPlayer
import app.course.CourseManager
import app.course.ResourcePathResolver
import analytics.AnalyticsEvent
import app.iap.IapManager
import logging.AppLogger
import app.update2.PopupPresenter
import app.selrovex.SelrovexManager
import analytics.AnalyticsLogger

class TaskPlayerController(val task: Task, val category: HomeSideMenuFragmentVC.Categories, val isAutoStart: Boolean) {

    var currentMusicEvent: MusicEvent? = null
    var flagP = false
    var flagQ = false
    var flagO = false

    lateinit var courseManager: CourseManager
    val progressManager: ResourcePathResolver
    val audioPlayer: AudioPlayer
    val settings: GlobalSettings
    val analytics: AlertSettingsWrapper
    val userDefaults: UserDefaults
    val songRepository: PopupPresenter
    val networkManager: IapManager
    val usageManager: UsageManager
    val statsTracker: t_2

    init {
        val appComponent = PAApp.component
        courseManager = appComponent.courseViewModel.get()
        progressManager = appComponent.resourcePathResolver.get()
        audioPlayer = appComponent.audioPlayer.get()
        settings = appComponent.globalSettings.get()
        analytics = appComponent.alertSettingsWrapper()
        userDefaults = appComponent.userDefaults.get()
        songRepository = appComponent.popupPresenter.get()
        networkManager = appComponent.iapManager.get()
        usageManager = appComponent.usageManager.get()
        statsTracker = t_2(task, category, courseManager.courseModel?.title)
    }

    /**
     * Requires the task to contain a VIDEO event: with none, find returns null and the cast to the
     * non-null VideoEvent throws.
     */
    fun findVideoEvent(): VideoEvent = task.events.find { it.type == CourseEventObject.Type.VIDEO } as VideoEvent

    // 1-based position of the current music event among the static music events, 0 if not found
    fun getStaticEventIndex() = task.events
        .filter { it is MusicEvent && it.isStatic }
        .indexOfFirst { it.uid == currentMusicEvent?.uid } + 1

    val isMusicTask: Boolean
        get() = task.type == Task.Type.MUSIC

    /**
     * After the last task of a fully completed lesson, this is the first task of the next lesson.
     * Otherwise it is the lesson's next task. It is null when the task has no lesson.
     */
    val nextTask: Task?
        get() =
            if (task.lesson?.let { it.isLastTask(task) && it.allTaskCompleted } == true)
                task.lesson?.let { courseManager.getNextLesson(it)?.firstTask }
            else
                task.lesson?.nextTask(task)

    fun completeTask(biSongStats: AnalyticsEvent) {
        // Skipped tasks send no taskComplete analytics event.
        if (!(statsTracker.b as Task).isSkipped) {
            val lessonStats = statsTracker.z()
            val taskStats = statsTracker.A()
            val event = AnalyticsEvent("taskComplete", 29)
            event.params.put("lesson", lessonStats)
            event.params.put("task", taskStats)
            event.params.put("taskSongStats", biSongStats)
            AnalyticsLogger.log(event)
        }

        val logger = AppLogger.default
        logger.log("task: " + task)

        // completes task/lesson if needed, unlocks next task/lesson if needed
        // and updates lessons in course manager
        val courseManager = courseManager
        logger.log("task $task")
        // The score is saved and the skip flag cleared only after the analytics check above, and
        // before shouldCompleteTask is read.
        task.saveScore()
        task.isSkipped = false
        val shouldCompleteTask = task.shouldCompleteTask
        val lessons: MutableList<Lesson> = courseManager.lessons
        if (shouldCompleteTask) {
            task.complete()
            val lesson = task.lesson
            // A task outside any lesson only reapplies the selrovex level. No lesson state
            // changes.
            if (lesson == null) {
                SelrovexManager.applyCurrentLevel(courseManager.selrovexManager)
                return
            }
            // While the lesson still has unfinished tasks, only the following task is unlocked.
            if (!lesson.allTaskCompleted) {
                lesson.unlockNextTask(task)
                courseManager.lessons = lessons // updates lessons in course manager
                logger.log("post lessons update after task completed")
                return
            }
            logger.log("lesson $lesson")
            // An already completed lesson leaves lessons untouched, so no update is posted.
            if (!lesson.isCompleted) {
                lesson.complete()
                val nextLesson = courseManager.getNextLesson(lesson)
                if (nextLesson != null) {
                    val ln = lessons.indexOf(nextLesson)
                    // The next lesson unlocks only within the available range. For example, an
                    // index of 3 with lastAvailableLevelIndex 2 leaves it locked, though the
                    // current lesson is still completed.
                    if (ln <= courseManager.globalSettings.lastAvailableLevelIndex) {
                        courseManager.parseManager.lastUnlockLessonIndex = ln
                        nextLesson.unlockAndSave()
                        courseManager.clearFfTasks()
                        nextLesson.unlockFirstTask()
                    }
                }
                courseManager.lessons = lessons // updates lessons in course manager
                logger.log("post lessons update after lesson completed")
                return
            }
        } else if (task.shouldForceUnlockNextTask) {
            logger.log("force unlocking next task after task id ${task.uid}.")
            val lesson = task.lesson
            if (lesson != null) {
                lesson.unlockNextTask(task)
                courseManager.lessons = lessons // updates lessons in course manager
                logger.log("post lessons update after task completed")
                return
            }
        }
    }
}
