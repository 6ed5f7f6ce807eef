/*
 * Decides whether the save-your-progress popover should appear after a lesson or task ends, and
 * records where it was shown. Both checks answer false for logged-in users. Otherwise each passes
 * the base PopoverDecider the already-shown list, the configured trigger positions and a callback
 * that writes the new entry to BackupProgressStore.
 */
package com.galmefen.piano.keyboard.popovers.backup

import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.course.model.Lesson
import com.galmefen.piano.keyboard.course.model.Task
import com.galmefen.piano.keyboard.parse.ParseClient
import course.CourseRepository
import decider.PopoverDecider
import logging.AppLogger
import preferences.BackupProgressStore

class BackupProgressPopoverDecider(
    courseRepository: CourseRepository,
    val settings: GlobalSettings,
    val backupProgressStore: BackupProgressStore,
    val parseClient: ParseClient
) : PopoverDecider<CourseRepository>(courseRepository) {

    fun shouldPresentAfterLessonEnd(lesson: Lesson): Boolean {
        AppLogger.tag("BackupProgressPopoverDecider")
        AppLogger.debug("shouldPresentBackupProgressAfterLessonEnd for lesson ${lesson.number}:\n ")
        if (parseClient.isLoggedIn()) {
            return false
        }

        // Trigger lessons come from saveProgressAfter; if that setting is null, null is passed
        // rather than an empty list.
        return shouldPresentForLesson(
            lesson,
            backupProgressStore.lessonsShownAfterLessonEnd(),
            // positions with task index -1 stand for whole lessons
            settings.saveProgressAfter?.filter { position -> position.task == -1 }
                ?.map { position -> position.lesson }) {
            AppLogger.debug("addBackupProgressShownAfterLesson: lessonIndex: $it")
            // Prepends the new index to the stored list without removing duplicates, so stored [2,
            // 5] plus 7 saves [7, 2, 5].
            backupProgressStore.putList(
                "backupProgressShownAfterLessonEnd",
                mutableListOf(it).apply { backupProgressStore.lessonsShownAfterLessonEnd()?.let { shown -> addAll(shown) } }
            )
        }
    }

    fun shouldPresentAfterTaskEnd(task: Task): Boolean {
        if (parseClient.isLoggedIn()) return false

        // Unlike the lesson check, this passes the full saveProgressAfter list, whole-lesson
        // entries included.
        return shouldPresentForTask(
            task,
            backupProgressStore.positionsShownAfterTaskEnd(),
            settings.saveProgressAfter
        ) {
            AppLogger.debug("addBackupProgressShownAfterTask: position: $it")
            backupProgressStore.putList(
                "backupProgressShownAfterTaskEnd",
                mutableListOf(it).apply { backupProgressStore.positionsShownAfterTaskEnd()?.let { shown -> addAll(shown) } }
            )
        }
    }
}
