/*
 * Wraps a LessonEntity, delegating its data, and adds runtime status and access rules drawn from
 * injected settings, purchase, storage and usage managers. Status loads lazily from ParseManager
 * and is then cached; unlock and complete update the cached value and save it back. Access checks
 * are recomputed on every read.
 */
package com.galmefen.piano.keyboard.course.model

import com.galmefen.piano.keyboard.PAApp

import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.parse.ParseManager
import com.galmefen.piano.keyboard.usage.UsageManager
import app.iap.IapManager
import javax.inject.Inject
import logging.AppLogger

class Lesson(private val entity: LessonEntity) : LessonEntity by entity {
    @Inject
    lateinit var globalSettings: GlobalSettings

    @Inject
    lateinit var iapManager: IapManager

    @Inject
    lateinit var parseManager: ParseManager

    @Inject
    lateinit var usageManager: UsageManager

    /**
     * Every getter reads these fields, so they are filled during construction before any property
     * can be used.
     */
    init {
        // Field injection from the application component
        val component = PAApp.component
        Lesson_MembersInjector.injectParseManager(this, component.parseManagerProvider.get())
        Lesson_MembersInjector.injectGlobalSettings(this, component.globalSettingsProvider.get())
        Lesson_MembersInjector.injectIapManager(this, component.iapManagerProvider.get())
        Lesson_MembersInjector.injectUsageManager(this, component.usageManagerProvider.get())
    }

    private val showLockedLesson: Boolean
        get() = globalSettings.showLockedLevel

    private val enterEvenIfLockedOrPremium: Boolean
        get() = globalSettings.unlockUnitsLevelsTasks

    /**
     * Since && binds tighter than ||, the unlock setting alone admits entry, even past a usage
     * lock or a coming-soon lesson.
     */
    val mayEnter: Boolean
        get() = !usageLocked && !isComingSoon &&
                ((!isLocked || showLockedLesson) &&
                        (!isUnavailableBecauseOfPremium || globalSettings.showPremiumLevelForNonPremium)) ||
                enterEvenIfLockedOrPremium

    private val usageLocked get() = usageManager.shouldLockUsage

    /**
     * Treats number as one-based: number 4 with last available index 2 gives 3 > 2, so the lesson
     * is coming soon.
     */
    private val isComingSoon: Boolean get() = number - 1 > globalSettings.lastAvailableLevelIndex

    fun clearFFTasksIfNeeded() {
        tasks = tasks.filter { !it.isFFTask || status == BaseCourseEntity.Status.LOCKED }
    }

    /**
     * Ignores the wrapped entity's premium flag. With non-premium index 2, lesson 5 checks 2 in
     * 0..3 and is premium, while lesson 3 checks 0..1 and is not.
     */
    override val premium: Boolean
        get() {
            val levelIndexForNonPremium = globalSettings.lastAvailableLevelIndexForNonPremium
            return (!usageManager.isTimeUsageMethod &&
                    levelIndexForNonPremium in 0..<number - 1)
        }

    val isUnavailableBecauseOfPremium: Boolean
        get() = premium && !globalSettings.iapDisabled && !iapManager.isPremium()

    /**
     * The first read loads the saved status, or LOCKED if there is none; assignments change only
     * the cached value until a caller saves it.
     */
    var status: BaseCourseEntity.Status by CachingDelegate {
        parseManager.lessonStatus(uid) ?: BaseCourseEntity.Status.LOCKED
    }

    fun indexOf(task: Task) = tasks.indexOf(task)
    fun task(taskId: String) = tasks.find { it.uid == taskId }
    fun nextTask(task: Task) = tasks.getOrNull(indexOf(task) + 1)

    val isLocked get() = status == BaseCourseEntity.Status.LOCKED
    val isCompleted get() = status == BaseCourseEntity.Status.COMPLETED
    val isUnlocked get() = status == BaseCourseEntity.Status.UNLOCKED

    /**
     * A first locked-premium task at index 3 gives 2; finding none, or finding one at index 0,
     * gives -1.
     */
    val highestNonPremiumTaskIndex: Int
        get() {
            val premiumTaskIndex = tasks.indexOfFirst { it.isLockedPremium }
            return if (premiumTaskIndex <= 0) -1 else premiumTaskIndex - 1
        }

    val highestUnlockedTaskIndex: Int
        get() = tasks.indexOfLast { it.isUnlocked }.let { if (it != -1) it else 0 }

    val lowestUnlockedUncompletedTaskIndex: Int
        get() = tasks.indexOfFirst { it.status == BaseCourseEntity.Status.UNLOCKED }
            .takeIf { it != -1 } ?: 0

    /**
     * A completed lesson reports 1.0 whatever its tasks say; otherwise 3 completed out of 4 tasks
     * gives 0.75.
     */
    val completedPercentage: Double
        get() = if (isCompleted) 1.0 else if (isLocked || tasks.isEmpty()) 0.0 else tasks.count { it.isCompleted } / tasks.size.toDouble()

    val allTaskCompleted: Boolean
        get() = tasks.all { it.isCompleted }

    val allTasksUnlocked: Boolean
        get() = tasks.all { it.isUnlocked }

    val firstTask: Task get() = tasks.first()

    val canFastForward: Boolean get() = firstTask.isFFTask

    val lastTask: Task get() = tasks.last()

    fun isLastTask(task: Task) = indexOf(task) == tasks.lastIndex

    /**
     * Non-positive scores count as zero but stay in the divisor, so scores 3, -1 and 2 give 5/3;
     * with no star tasks the result is 0.
     */
    val score: Double
        get() {
            val list = tasks.filter { it.shouldShowStars }
            return (list.sumOf { if (it.score > 0) it.score.toDouble() else 0.0 }) /
                    (if (list.isNotEmpty()) list.size else 1)
        }

    fun unlockNextTask(task: Task) {
        nextTask(task)?.unlockAndSave()
    }

    /**
     * Returns whether the status changed, so callers persist only real unlocks.
     */
    fun unlock(): Boolean {
        if (status != BaseCourseEntity.Status.LOCKED) {
            AppLogger.log("unlock lesson $uid: lesson status is $status, abort unlock.")
            return false
        }
        AppLogger.log("unlocking lesson $uid")
        status = BaseCourseEntity.Status.UNLOCKED
        return true
    }

    fun unlockAndSave() {
        if (unlock()) parseManager.setSingleLessonStatus(uid, status)
    }

    fun complete() {
        // Returns early unless every task is completed; an empty task list passes, since all() is
        // then true.
        if (status == BaseCourseEntity.Status.COMPLETED || !allTaskCompleted) return
        status = BaseCourseEntity.Status.COMPLETED
        parseManager.setSingleLessonStatus(uid, status)
    }

    fun unlockFirstTask() {
        tasks.firstOrNull()?.unlockAndSave()
    }

    fun unlockAllTasks() {
        // filter calls unlock on each task and keeps those that changed, so one batch write saves
        // only the newly unlocked tasks.
        parseManager.setTasksStatus(tasks.filter { it.unlock() }.map { it.uid }, BaseCourseEntity.Status.UNLOCKED)
    }

    override fun toString() = "$title [$uid]"

    val localizedTopics: List<String>
        get() = topics.mapNotNull { it.localizedText }
}
