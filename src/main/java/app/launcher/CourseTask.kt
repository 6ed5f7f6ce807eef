package app.launcher

import app.course.CourseData
import app.course.ProgressView
import app.course.SyncCourseWithParseTask
import app.tasks.Continuation
import app.tasks.Task2

/**
 * Syncs the course of [task] with Parse once the preceding tasks are done.
 */
class CourseTask(
    private val launcher: Launcher,
    private val task: Task2<CourseData>,
    private val stage: Int
) : Continuation<Any?, Task2<*>?> {
    /**
     * The course data comes from the course task passed to the constructor, which must already
     * have completed.
     */
    override fun then(task: Task2<Any?>?): Task2<*>? {
        val syncTask = Task2.call(Task2.BACKGROUND, SyncCourseWithParseTask(launcher.courseManager, this.task.result, retry = true))

        // Stage 0 ends with a progress update. Any other stage runs the pending campaign job, then
        // follow-up tasks if it ran, then the daily usage reset regardless.
        return if (stage == 0) syncTask.continueWith(ProgressView(5), Task2.IMMEDIATE).makeVoid() else
            syncTask.onSuccessTask(LaunchTask(launcher, 6), Task2.IMMEDIATE)
            .onSuccessTask(LaunchTask(launcher, 0), Task2.IMMEDIATE)
            .continueWith(LaunchTask(launcher, 1), Task2.IMMEDIATE)
            .makeVoid()
    }
}
