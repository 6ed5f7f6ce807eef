/*
 * A Bolts continuation whose kind picks one step of loading a course. Kind 0 logs the parsed
 * Course, puts its songs into the selrovex manager and re-filters them. Kind 1 stores the fetched
 * model and starts course creation. Any other kind starts a background sync of the Course.
 */
package app.course

import bolts.Continuation
import bolts.Task
import logging.AppLogger

class CourseContinuation(
    val kind: Int,
    val manager: CourseManager,
) : Continuation<Any?, Any?> {

    override fun then(result: Task<Any?>): Any? =
        when (kind) {
            0 -> {
                val course = result.getResult() as Course

                AppLogger.logger.run {
                    tag("CourseManager")
                    val message =
                        "parsed course: lessons size: ${course.lessons.size} songs size: ${course.songs.size}"
                    log(message)
                }

                val selrovex = manager.selrovexManager
                selrovex.songs.also {
                    it.clear()
                    it.addAll(course.songs)
                }

                // Filtering runs only after the songs are replaced, so it sees the new course's
                // songs.
                selrovex.filterByLevel(selrovex.currentPianistLevel())

                course
            }
            1 -> {
                val courseModel = result.getResult() as app.course2.CourseData

                manager.courseModel = courseModel
                // This returns a Task, so fetchCourse chains kind 1 with onSuccessTask;
                // courseModel was set just above, so createCourse's null check passes here.
                manager.createCourse()
            }
            else -> {
                val course = result.getResult() as Course

                Task.call(SyncCourseWithParseTask(manager, course, false), Task.BACKGROUND_EXECUTOR)
            }
        }
}
