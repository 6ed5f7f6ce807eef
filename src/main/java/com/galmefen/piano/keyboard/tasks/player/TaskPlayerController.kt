/*
 * Holds the state of one task being played and decides what happens when it ends. The init block
 * pulls every collaborator from the app component. nextTask and staticEventIndex read the task's
 * events and lesson to tell the player where it stands. completeTask logs analytics for an
 * unskipped task and saves the score. It then completes the task, unlocks the next task or lesson,
 * and hands the updated lesson list back to the course manager.
 */
package com.galmefen.piano.keyboard.tasks.player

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
import playback.AlertSettingsWrapper
import app.scoring.ScoringManager
import app.course.CourseManager
import app.course.ResourcePathResolver
import analytics.AnalyticsEvent
import app.iap.IapManager
import logging.AppLogger
import app.update2.PopupPresenter
import app.selrovex.SelrovexManager
import analytics.AnalyticsLogger

class TaskPlayerController(val task: Task, val category: HomeSideMenuFragmentVC.Categories) {

    /**
     * Read by staticEventIndex, which matches it against the static music events by uid.
     */
    var currentMusicEvent: MusicEvent? = null
    var waitingForUser = false
    var inStaticEvent = false
    var musicStarted = false
    var restrictedToGrandStaff = false

    lateinit var courseManager: CourseManager
    val resourceManager: ResourcePathResolver
    val scoringManager: ScoringManager
    val globalSettings: GlobalSettings
    val speedProvider: AlertSettingsWrapper
    val userDefaults: UserDefaults
    val popoverPresenter: PopupPresenter
    val iapManager: IapManager
    val usageManager: UsageManager
    val statsTracker: TaskStatsTracker

    /**
     * All services are resolved here at construction, so PAApp.component must be set up before any
     * controller is created; the course title passed to the stats tracker is null when the course
     * manager has no course model.
     */
    init {
        val appComponent = PAApp.component
        courseManager = appComponent.courseViewModel.get()
        resourceManager = appComponent.resourcePathResolver.get()
        scoringManager = appComponent.scoringManagerProvider.get()
        globalSettings = appComponent.globalSettings.get()
        speedProvider = appComponent.speedProvider()
        userDefaults = appComponent.userDefaults.get()
        popoverPresenter = appComponent.popupPresenter.get()
        iapManager = appComponent.iapManager.get()
        usageManager = appComponent.usageManager.get()
        statsTracker = TaskStatsTracker(task, category, courseManager.courseModel?.title)
    }

    /**
     * The caller must only use this on tasks that contain a video event: if none is found, the
     * null result fails the cast to the non-null VideoEvent and throws.
     */
    fun findVideoEvent(): VideoEvent = task.events.find { it.type == CourseEventObject.Type.VIDEO } as VideoEvent

    // 1-based position of the current music event among the static music events, 0 if not found
    fun staticEventIndex() = task.events
        .filter { it is MusicEvent && it.isStatic }
        .indexOfFirst { it.uid == currentMusicEvent?.uid } + 1

    val isMusicTask: Boolean
        get() = task.type == Task.Type.MUSIC

    /** A task with static music events, which the player pauses on and counts through. */
    fun isStaticTask() = task.staticXmlEventCount > 0

    /**
     * If this is the lesson's last task and every task in it is completed, the answer is the first
     * task of the next lesson, otherwise the lesson's following task; a task with no lesson, or a
     * last lesson with no successor, gives null.
     */
    val nextTask: Task?
        get() =
            if (task.lesson?.let { it.isLastTask(task) && it.allTaskCompleted } == true)
                task.lesson?.let { courseManager.getNextLesson(it)?.firstTask }
            else
                task.lesson?.nextTask(task)

    fun completeTask(biSongStats: AnalyticsEvent) {
        // Analytics go out only when statsTracker.b, cast to Task, is not skipped; the save and
        // unlock steps below run either way.
        if (!(statsTracker.b as Task).isSkipped) {
            val lessonStats = statsTracker.z()
            val taskStats = statsTracker.A()
            val event = AnalyticsEvent("taskComplete", 29)
            event.params.put("lesson", lessonStats)
            event.params.put("task", taskStats)
            event.params.put("taskSongStats", biSongStats)
            AnalyticsLogger.log(event)
        }

        val logger = AppLogger.instance
        logger.log("task: " + task)

        // completes task/lesson if needed, unlocks next task/lesson if needed
        // and updates lessons in course manager
        val courseManager = courseManager
        logger.log("task $task")
        // The score is saved and the skip flag cleared on every call, before shouldCompleteTask is
        // read.
        task.saveScore()
        task.isSkipped = false
        val shouldCompleteTask = task.shouldCompleteTask
        // Lesson objects in this list are changed in place, and the same list is then passed back
        // through setLessons.
        val lessons: ArrayList<Lesson> = courseManager.lessons
        if (shouldCompleteTask) {
            task.complete()
            val lesson = task.lesson
            // A task outside any lesson only reapplies the selrovex level. No lesson state
            // changes.
            if (lesson == null) {
                SelrovexManager.applyCurrentLevel(courseManager.selrovexManager)
                return
            }
            // While the lesson still has unfinished tasks, only the task after this one is
            // unlocked.
            if (!lesson.allTaskCompleted) {
                lesson.unlockNextTask(task)
                courseManager.setLessons(lessons) // updates lessons in course manager
                logger.log("post lessons update after task completed")
                return
            }
            logger.log("lesson $lesson")
            // If the lesson was already completed, nothing more changes and setLessons is not
            // called again.
            if (!lesson.isCompleted) {
                lesson.complete()
                val nextLesson = courseManager.getNextLesson(lesson)
                if (nextLesson != null) {
                    val ln = lessons.indexOf(nextLesson)
                    // The next lesson is unlocked only within the available range: with
                    // lastAvailableLevelIndex 3, a next lesson at index 4 stays locked while the
                    // current lesson is still marked complete.
                    if (ln <= courseManager.globalSettings.lastAvailableLevelIndex) {
                        courseManager.parseManager.lastUnlockLessonIndex = ln
                        nextLesson.unlockAndSave()
                        courseManager.clearFfTasks()
                        nextLesson.unlockFirstTask()
                    }
                }
                courseManager.setLessons(lessons) // updates lessons in course manager
                logger.log("post lessons update after lesson completed")
                return
            }
        } else if (task.shouldForceUnlockNextTask) {
            logger.log("force unlocking next task after task id ${task.uid}.")
            val lesson = task.lesson
            if (lesson != null) {
                lesson.unlockNextTask(task)
                courseManager.setLessons(lessons) // updates lessons in course manager
                logger.log("post lessons update after task completed")
                return
            }
        }
    }
}
