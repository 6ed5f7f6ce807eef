package app.course

import com.galmefen.piano.keyboard.course.model.Lesson
import com.galmefen.piano.keyboard.course.model.Task
import u5.CourseTask

/**
 * Parsed course content; its songs replace the selrovex's songs after parsing.
 */
data class Course(
    val tasks: ArrayList<Task>,
    val lessons: ArrayList<Lesson>,
    val songs: ArrayList<CourseTask>,
    val name: String?,
)
