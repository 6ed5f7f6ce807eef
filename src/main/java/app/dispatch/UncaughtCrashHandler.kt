/*
 * Uncaught exception handler that logs the throwable, then runs the stored dispatcher action.
 */
package app.dispatch

import logging.AppLogger

class UncaughtCrashHandler(val handleAction: TaskDispatcher) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(t: Thread, e: Throwable) {
        AppLogger.instance.e(e)
        handleAction.invoke()
    }
}
