/*
 * Routes a finished Bolts task to one of three follow-ups chosen by mode. The three untyped
 * constructor slots hold different objects in each mode, and then casts them to match. Mode 0 ends
 * a sign-in after a user data sync by reporting to a callback and to a LoginCoordinator. Mode 1
 * and every other mode pass the task to static ParseManager handlers for course or launcher work.
 * A creator that stores the wrong objects for its mode causes a ClassCastException inside then.
 */
package app.login.flow

import bolts.Continuation
import bolts.Task
import com.galmefen.piano.keyboard.login.LoginProvider
import com.galmefen.piano.keyboard.login.LoginResult
import com.galmefen.piano.keyboard.parse.ParseManager
import app.login.LoginCoordinator
import app.course.CourseManager
import kotlin.jvm.internal.Ref
import app.launcher.Launcher
import logging.AppLogger
import reporting.TaskErrorReporter

class AsyncContinuation(
    val holder: Any?,
    val owner: Any?,
    val extra: Any?,
    val mode: Int
) : Continuation<Any?, Any?> {

    override fun then(task: Task<Any?>): Any? {
        when (mode) {
            0 -> {
                // Continues after the user data sync
                val callback = holder as ((LoginResult) -> Unit)?
                val loginProvider = extra as LoginProvider

                // On failure the error is logged and reported. The callback receives
                // ERROR_SYNC_USER with completion set to that same callback, and then returns what
                // the callback returns, or null when there is no callback.
                if (task.isFaulted) {
                    AppLogger.logger.error("Failed to sync user data: ${task.error}")
                    TaskErrorReporter.report(task)

                    return callback?.let {
                        it.invoke(LoginResult.ERROR_SYNC_USER.apply {
                            message = "Failed to sync user data."
                            provider = loginProvider
                            userExisted = true
                            completion = it
                        })
                    }
                } else {
                    // On success the callback is optional, but the coordinator is told in every
                    // case that sign-in completed with the user existing.
                    callback?.let {
                        it.invoke(LoginResult.SUCCESS.apply {
                            userExisted = true
                        })
                    }
                    (owner as LoginCoordinator).onSignInComplete(loginProvider.value, true)
                    return Unit
                }
            }

            1 -> {
                val previousTask = extra as Task<*>
                return ParseManager.onCourseTaskCompleted(holder as ParseManager, owner as CourseManager, previousTask, task)
            }

            else -> {
                val launcher = extra as Launcher
                return ParseManager.onLauncherTaskCompleted(holder as Ref.ObjectRef<*>, owner as CourseManager, launcher, task)
            }

        }
    }
}
