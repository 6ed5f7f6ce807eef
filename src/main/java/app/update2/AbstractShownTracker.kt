/*
 * Reports a lesson or task position through a caller-supplied callback when it is in a success
 * list but not in a shown list. Both methods first turn the item into indices from courseManager.
 * They return false if a lookup gives -1. Otherwise they check the two lists and invoke the
 * callback at most once. The class keeps no state of its own. Storing the mark is left to the
 * callback.
 */
package app.update2

import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.course.model.Lesson
import com.galmefen.piano.keyboard.course.model.Task
import app.course.CourseManager

/**
 * Base class that decides whether a lesson or task position is due and not yet shown.
 */
abstract class AbstractShownTracker(val courseManager: CourseManager) {

    fun markLessonIfUnshown(lesson: Lesson,
                            shownIndexes: List<Int>?,
                            successIndexes: List<Int>?,
                            markLessonIndexAsShown: (Int) -> Unit)
            : Boolean {
        val index = courseManager.indexOfLesson(lesson)
        // A lesson that is not in the course returns false before either list is read.
        if (index == -1) return false
        // A null shown list counts as nothing shown. For example, index 3 with successIndexes [3]
        // and shownIndexes null invokes the callback with 3 and returns true.
        val shown = shownIndexes?.contains(index) ?: false

        if (successIndexes?.contains(index) == true && !shown) {
            markLessonIndexAsShown.invoke(index)
            return true
        }

        return false
    }

    fun markTaskIfUnshown(
        task: Task,
        shownPositions: List<GlobalSettings.Position>?,
        successPositions: List<GlobalSettings.Position>?,
        markPositionAsShown: (GlobalSettings.Position) -> Unit
    ): Boolean {
        // A task with no lesson cannot be placed, so it is never marked.
        val lesson = task.lesson ?: return false
        val lessonIndex = courseManager.indexOfLesson(lesson)
        val taskIndex = lesson.indexOf(task)
        if (lessonIndex == -1 || taskIndex == -1) return false
        // The position pairs the lesson's index in the course with the task's index inside that
        // lesson. contains matches it against the lists through Position's equals.
        val position = GlobalSettings.Position(lessonIndex, taskIndex)
        val shown = shownPositions?.contains(position) ?: false

        // A null success list means nothing is due, so the result is false.
        if (successPositions?.contains(position) == true && !shown) {
            markPositionAsShown.invoke(position)
            return true
        }

        return false
    }
}
