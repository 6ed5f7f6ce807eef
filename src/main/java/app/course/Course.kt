package app.course

import com.galmefen.piano.keyboard.course.model.Lesson
import com.galmefen.piano.keyboard.course.model.Task

/**
 * Parsed course content; its songs replace the selrovex's songs after parsing.
 */
data class Course(
    val tasks: ArrayList<Task>,
    val lessons: ArrayList<Lesson>,
    val songs: ArrayList<Any>,
    val name: String?,
)
