package app.launcher

import app.course.Course
import app.course2.CourseData
import app.course.ParseResultContinuation
import app.course.SyncCourseWithParseTask
import logging.AppLogger
import bolts.Continuation
import bolts.Task

/**
 * Syncs the course of [task] with Parse once the preceding tasks are done.
 */
class CourseTask(
    private val launcher: Launcher,
    private val task: Task<*>,
    private val stage: Int
) : Continuation<Any?, Task<Void>?> {
    /**
     * The course data comes from the course task passed to the constructor, which must already
     * have completed.
     */
    override fun then(task: Task<Any?>?): Task<Void>? {
        val syncTask = Task.call(SyncCourseWithParseTask(launcher.courseManager, this.task.result as Course, true), Task.BACKGROUND_EXECUTOR)

        // Stage 0 ends by logging a failed sync. Any other stage runs the pending campaign job, then
        // follow-up tasks if it ran, then the daily usage reset regardless.
        return if (stage == 0) syncTask.continueWith(ParseResultContinuation(5)).makeVoid() else
            syncTask.onSuccessTask(LaunchTask(launcher, 6) as Continuation<Any?, Task<Any?>>)
            .onSuccessTask(LaunchTask(launcher, 0) as Continuation<Any?, Task<Any?>>)
            .continueWith(LaunchTask(launcher, 1))
            .makeVoid()
    }
}
