package reporting

import bolts.Task
import logging.AppLogger

/** Reports the error of a failed task to the app's log (and through it the crash reports). */
object TaskErrorReporter {
    @JvmStatic
    fun report(task: Task<*>) {
        AppLogger.exception(task.error)
    }
}
