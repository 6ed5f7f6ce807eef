/*
 * Wraps a stored TaskEntity so that a course task carries live state and access rules on top of
 * its fixed data. The entity's fields are passed through unchanged, and status and score go
 * through CachingDelegate, filled from parseManager when first read. Whether a task can be entered
 * combines lock status, premium rules, usage limits and a global unlock override. complete,
 * unlockAndSave and saveScore first change the cached value and then write it through
 * parseManager. The six managers are set in init from PAApp.component, so every accessor that uses
 * them depends on construction having finished.
 */
package com.galmefen.piano.keyboard.course.model

import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.course.model.BaseCourseEntity.Status
import com.galmefen.piano.keyboard.course.model.events.MusicEvent
import com.galmefen.piano.keyboard.parse.ParseManager
import com.galmefen.piano.keyboard.usage.UsageManager
import app.iap.IapManager
import logging.AppLogger
import app.scoring.ScoringManager
import java.util.Locale
import javax.inject.Inject

class Task(private val entity: TaskEntity) : TaskEntity {

    @Inject lateinit var parseManager: ParseManager
    @Inject lateinit var scoringManager: ScoringManager
    @Inject lateinit var globalSettings: GlobalSettings
    @Inject lateinit var userDefaults: UserDefaults
    @Inject lateinit var iapManager: IapManager
    @Inject lateinit var usageManager: UsageManager

    /**
     * Assigns each lateinit manager from the app component at construction, before any getter that
     * reads them can run. Reading one before this point would throw
     * UninitializedPropertyAccessException.
     */
    init {
        val component = PAApp.component
        Task_MembersInjector.injectParseManager(this, component.parseManagerProvider.get())
        Task_MembersInjector.injectScoringManager(this, component.scoringManagerProvider.get())
        Task_MembersInjector.injectGlobalSettings(this, component.globalSettingsProvider.get())
        Task_MembersInjector.injectUserDefaults(this, component.userDefaultsProvider.get())
        Task_MembersInjector.injectIapManager(this, component.iapManagerProvider.get())
        Task_MembersInjector.injectUsageManager(this, component.usageManagerProvider.get())
    }

    enum class Subtype {
        STAFF_GRID_GAME, TRIVIA, GENERAL, STAFF, KEYBOARD, NON_EDUCATIONAL;

        override fun toString(): String = when (this) {
            STAFF_GRID_GAME -> "staffGrid"
            TRIVIA -> "trivia"
            GENERAL -> "general"
            STAFF -> "staff"
            KEYBOARD -> "keyboard"
            NON_EDUCATIONAL -> "non-educational"
        }

        companion object {
            /**
             * "staffGrid" and "non-educational" are matched first because uppercasing them gives
             * "STAFFGRID" and "NON-EDUCATIONAL", which are not enum names. Other values such as
             * "trivia" match by name, and unknown values give null.
             */
            fun fromString(typeString: String): Subtype? {
                if (typeString == "staffGrid") {
                    return STAFF_GRID_GAME
                }
                if (typeString == "non-educational") {
                    return NON_EDUCATIONAL
                }
                return try {
                    Subtype.valueOf(typeString.uppercase(Locale.ROOT))
                } catch (e: IllegalArgumentException) {
                    null
                }
            }
        }
    }

    enum class StaffType {
        NONE, RIGHT, LEFT, GRAND;

        companion object {
            /**
             * Unknown values become NONE instead of null, so "both" gives NONE.
             */
            fun fromString(typeString: String): StaffType {
                return try {
                    val x = StaffType.valueOf(typeString.uppercase(Locale.ROOT))
                    x
                } catch (e: IllegalArgumentException) {
                    NONE
                }
            }
        }
    }

    /**
     * Set to -1 by saveScore for a skipped task. shouldCompleteTask and shouldForceUnlockNextTask
     * treat -1 as passing, just like a score of 1 or more.
     */
    var score: Float by CachingDelegate { parseManager.taskHighestScore(uid) }

    enum class Type {
        VIDEO, MUSIC, KEYBOARD, FAST_FORWARD;

        override fun toString() = when (this) {
            VIDEO -> "video"
            MUSIC -> "music"
            KEYBOARD -> "music"
            FAST_FORWARD -> "fast"
        }

        companion object {
            /**
             * Accepts the aliases "player" for MUSIC and "fast" for FAST_FORWARD. Any other value
             * is matched to an enum name without regard to case, and unknown values give null.
             */
            fun fromString(typeString: String): Type? {
                if (typeString == "player") {
                    return MUSIC
                }
                if (typeString == "fast") {
                    return FAST_FORWARD
                }
                return try {
                    Type.valueOf(typeString.uppercase(Locale.ROOT))
                } catch (e: IllegalArgumentException) {
                    null
                }
            }
        }
    }

    private val enterEvenIfLockedOrPremium
        get() = globalSettings.unlockUnitsLevelsTasks

    private val usageLocked
        get() = usageManager.shouldLockUsage

    /**
     * Fast-forward tasks can never be entered from the academy, even with the override. Any other
     * task can be entered when it is not usage-locked, not locked and not held back by premium, or
     * when unlockUnitsLevelsTasks is set.
     */
    val mayEnterFromAcademy: Boolean
        get() = !isFFTask && (!usageLocked && !isLocked && !isUnavailableBecauseOfPremium
                || enterEvenIfLockedOrPremium)

    /**
     * Unlike the academy, the selrovex ignores lock status and task type.
     */
    val mayEnterFromSelrovex: Boolean
        get() = !usageLocked && !isUnavailableBecauseOfPremium || enterEvenIfLockedOrPremium

    /**
     * With a lesson, the task is premium if the entity says so or, outside time-based usage, if
     * the lesson's index (number - 1) is past the last free level. With lastAvailableLevelIndex 2,
     * lesson 4 (index 3) is premium and lesson 3 is not. A negative limit turns the level rule
     * off. Without a lesson, selrovexPremiumOnly or the entity flag decides.
     */
    final override val premium: Boolean
        get() {
            val isTimeUsageMethod = usageManager.isTimeUsageMethod
            lesson?.run {
                val maxAvailableLevel =
                    globalSettings.lastAvailableLevelIndexForNonPremium
                return entity.premium || (if (isTimeUsageMethod) false // don't lock by level
                else (maxAvailableLevel >= 0 && maxAvailableLevel < number - 1))
                // premium if the lesson's level index is after the last level available for non-premium
            } ?: return globalSettings.selrovexPremiumOnly || entity.premium
        }

    /**
     * Reads and writes go straight to the wrapped entity, so Task and entity always see the same
     * lesson.
     */
    override var lesson: Lesson?
        get() = entity.lesson
        set(value) {
            entity.lesson = value
        }


    val isFFTask get() = type == Type.FAST_FORWARD

    val isLockedPremium: Boolean get() = isUnavailableBecauseOfPremium && isLocked
    /**
     * Premium blocks access only while IAP is enabled and the user has not bought premium.
     */
    val isUnavailableBecauseOfPremium
        get() = premium && !globalSettings.iapDisabled && !iapManager.isPremium()

    /** Number of static music events */
    val staticXmlEventCount =
        events.count { it is MusicEvent && it.isStatic }


    /** Returns true if the task has been skipped */
    var isSkipped = false

    // indicates if the score is enough for us to complete the task
    val shouldCompleteTask: Boolean get() = !isCompleted && (score >= 1f || score == -1f)

    // a completed task with a passing score should still unlock the next task
    val shouldForceUnlockNextTask: Boolean get() = isCompleted && (score >= 1f || score == -1f)

    /**
     * Stars are shown only for MUSIC tasks.
     */
    val shouldShowStars: Boolean
        get() = when (type) {
            Type.MUSIC -> true
            else -> false
        }

    /**
     * A missing title gives "" even when a subtitle exists. For example, title "Scales" with
     * subtitle "Part 1" gives "Scales - Part 1".
     */
    val titleWithSubtitle: String
        get() = if (title == null) ""
        else if (subtitle != null) "$title - $subtitle" else title!!

    val isCompleted: Boolean get() = status == Status.COMPLETED

    /**
     * Cached status of the task, loaded from the parse manager on first access
     */
    var status: Status by CachingDelegate {
        // Fast-forward tasks are always UNLOCKED, whatever is stored. A task with no stored status
        // counts as LOCKED.
        if (isFFTask) Status.UNLOCKED else parseManager.taskStatus(uid)
            ?: Status.LOCKED
    }

    val isLocked get() = status == Status.LOCKED

    /**
     * Completed tasks also count as unlocked.
     */
    val isUnlocked get() = status == Status.UNLOCKED || status == Status.COMPLETED

    /**
     * Does nothing if the task is already completed, so repeated calls write only once.
     */
    fun complete() {
        if (status == Status.COMPLETED)
            return
        status = Status.COMPLETED
        parseManager.setSingleTaskStatus(uid, Status.COMPLETED)
    }

    /**
     * @return if a change was made and should be saved.
     */
    fun unlock(): Boolean {
        // Moves only LOCKED to UNLOCKED, so a completed task is never set back. Saving is left to
        // the caller, as unlockAndSave does.
        if (status != Status.LOCKED)
            return false
        status = Status.UNLOCKED
        return true
    }

    /**
     * Writes through parseManager only when unlock actually changed the status.
     */
    fun unlockAndSave() {
        if (unlock())
            parseManager.setSingleTaskStatus(uid, Status.UNLOCKED)
    }

    /**
     * A skipped task scores -1. VIDEO and KEYBOARD tasks always get 3, and MUSIC gets 3 when
     * detection is off.
     */
    fun saveScore() {
        val newScore = if (isSkipped) -1f
        else {
            when (type) {
                Type.VIDEO, Type.KEYBOARD -> 3f
                Type.MUSIC -> if (!userDefaults.shouldEnableDetection) 3f
                else {
                    // weighted average of each phase's hit ratio, mapped to stars by the scoring policy
                    AppLogger.d("calculating current score")
                    var totalWeight = 0f
                    var weightedSum = 0f
                    for (phase in scoringManager.phaseScores) {
                        // Each phase's hit ratio is weighted by its phase weight. Hits 8, misses
                        // 2, weight 2 gives 0.8, and hits 3, misses 1, weight 1 gives 0.75, so the
                        // average is 2.35 / 3 ≈ 0.78. A phase with no attempts counts as 0 but
                        // still adds its weight.
                        val attempts = phase.misses + phase.hits
                        val ratio = if (attempts == 0) 0f else phase.hits.toFloat() / attempts
                        weightedSum += ratio * phase.weight
                        totalWeight += phase.weight
                    }
                    // No phases, or a total weight of zero, gives 0 stars.
                    if (totalWeight == 0f) 0f
                    else {
                        val average = weightedSum / totalWeight
                        // The thresholds are checked from three stars down, so the highest one the
                        // average reaches decides the stars.
                        when {
                            average >= scoringManager.scoringPolicy.threeStars -> 3f
                            average >= scoringManager.scoringPolicy.twoStars -> 2f
                            average >= scoringManager.scoringPolicy.oneStar -> 1f
                            else -> 0f
                        }
                    }
                }
                Type.FAST_FORWARD -> {
                    AppLogger.wtf("tried to score a ff task, this should not happen.")
                    -1f
                }
            }
        }
        // Updates the cached score first, then stores it together with the task type.
        score = newScore
        parseManager.setTaskScore(uid, type, newScore)
        AppLogger.d("Saved score $newScore for task $this")
    }

    /**
     * Collects the resources of events whose resource is prefetched, without duplicates. Events
     * with no resource are skipped.
     */
    val dependencies get() = events.filter { it.resource?.prefetched ?: false }.mapNotNull { it.resource }.toSet()

    /**
     * Produces text such as "VIDEO: Intro [id]". A KEYBOARD task prints as "MUSIC".
     */
    override fun toString(): String {
        return ("${type.toString().uppercase(Locale.ROOT)}: $title [$uid]")
    }

    /**
     * These members pass each read straight to the wrapped entity.
     */
    override val uid get() = entity.uid
    override val type get() = entity.type
    override val resources get() = entity.resources
    override val failOnMissingKeystrokes get() = entity.failOnMissingKeystrokes
    override val scoringPolicy get() = entity.scoringPolicy
    override val events get() = entity.events
    override val skippable get() = entity.skippable
    override val stopOnMissingKeystroke get() = entity.stopOnMissingKeystroke
    override val title get() = entity.title
    override val subtitle get() = entity.subtitle
    override val subtype get() = entity.subtype
    override val staffType get() = entity.staffType
}
