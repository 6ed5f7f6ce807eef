/*
 * Decides whether the rate-us popover may be shown after a lesson or a task, and records each time
 * it is shown. Each public method reads two lists: the allowed positions, parsed by Gson from a
 * JSON string in shared preferences, and the already-shown entries from storage. It passes both to
 * the inherited check along with a callback. When the popover is presented, that callback writes
 * the new entry back in front of the stored ones, so the next call sees it in the shown list.
 */
package com.galmefen.piano.keyboard.popovers.rate

import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.course.model.Lesson
import com.galmefen.piano.keyboard.course.model.Task
import decider.PopoverDecider
import host.PopoverHost
import persistence.AppStorage
import timber.log.Timber

class RateUsDecider(
    owner: PopoverHost,
    private val settings: GlobalSettings,
    private val storage: AppStorage,
) : PopoverDecider(owner) {

    fun shouldPresentForLessonEnd(lesson: Lesson): Boolean {
        val shownAfterLessonsNumbs = storage.rateUsShownAfterLessons()
        // A missing preference falls back to "[]", which Gson parses to an empty list, so nothing
        // is allowed.
        val allowedAfterLessons = settings.gson.fromJson<List<Int>>(
            settings.sharedPreferences.getString("rateUsAfterLessonNum", "[]"),
            settings.listOfIntegers
        )
        return shouldPresentForLesson(
            lesson = lesson,
            shownAfterLessonsNumbs = shownAfterLessonsNumbs,
            allowedAfterLessons = allowedAfterLessons,
            onPresent = {
                Timber.d("addRateUsShownAfterLesson: lessonIndex: $it")
                val shown = mutableListOf(it)
                val stored = storage.rateUsShownAfterLessons()
                if (stored != null) {
                    shown.addAll(stored)
                }
                storage.putList("rateUsShownAfterLessonEnd", shown)
            }
        )
    }

    fun shouldPresentForTaskEnd(task: Task): Boolean {
        val shownAfterTaskCategories = storage.rateUsShownAfterTasks()
        val allowedAfterTaskCategories = settings.gson.fromJson<List<GlobalSettings.Position>>(
            settings.sharedPreferences.getString("rateUsAfter", "[]"),
            settings.listOfPositions
        )
        return shouldPresentForTask(
            task = task,
            shownAfterTaskCategories = shownAfterTaskCategories,
            allowedAfterTaskCategories = allowedAfterTaskCategories,
            onPresent = { position ->
                val shown = mutableListOf(position)
                val stored = storage.rateUsShownAfterTasks()
                if (stored != null) {
                    shown.addAll(stored)
                }
                storage.putList("rateUsShownAfterTaskEnd", shown)
            }
        )
    }
}
