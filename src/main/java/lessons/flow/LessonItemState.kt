/*
 * Derives the display state of one lesson row: whether it is the lesson right after the last
 * unlocked one, and which gold icon to draw.
 */
package lessons.flow

import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.course.model.BaseCourseEntity
import com.galmefen.piano.keyboard.course.model.Lesson
import app.course.CourseManager

class LessonItemState(val lesson: Lesson) {

    val courseManager: CourseManager = PAApp.component.courseManagerProvider.get()
    /**
     * The value is true when lesson.number minus one equals indexOfLastWithStatus(UNLOCKED), so
     * lesson 4 counts when that index is 3.
     */
    val unlocked: Boolean = lesson.number - 1 == courseManager.indexOfLastWithStatus(BaseCourseEntity.Status.UNLOCKED)

    fun iconResId() = if (lesson.number % 2 == 0) {
        if (lesson.isCompleted) R.drawable.dash_lesson_complete_style1_gold else R.drawable.dash_lesson_style1_gold
    } else {
        if (lesson.isCompleted) R.drawable.dash_lesson_complete_style2_gold else R.drawable.dash_lesson_style2_gold
    }
}
