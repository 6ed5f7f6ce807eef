/*
 * Runs one of several Bolts completion steps, chosen by the integer kind, casting its two untyped
 * arguments to whatever that step expects. Kind 0 turns a music XML HTTP response into a local
 * file: it reuses the existing file when the response came from cache or was a 304 and the file
 * passes the ReportCrypto readability check, and otherwise rewrites the file and checks it again.
 * Kind 1 finishes a logout on a LoginActivity, and kinds 2 to 4 hand off to ParseManager helpers.
 * Any other kind copies parsed music events into a StaffTaskController. Each kind must be built
 * with the argument types its branch casts to, or the cast fails when the task completes.
 */
package app.course

import bolts.Continuation
import bolts.Task
import okhttp3.Response
import okio.buffer
import okio.sink
import android.content.Context
import app.launcher.Launcher
import app.login.flow.LoginResultTask
import app.report.ReportCrypto
import app.selrovex.SelrovexManager
import logging.AppLogger
import com.galmefen.piano.keyboard.course.model.Resource
import com.galmefen.piano.keyboard.course.model.events.MusicEvent
import app.staff.MusicXmlParser
import com.galmefen.piano.keyboard.login.LoginActivity
import com.galmefen.piano.keyboard.login.LoginResult
import com.galmefen.piano.keyboard.parse.ParseManager
import com.galmefen.piano.keyboard.parse.user.userState.UserTaskState
import com.galmefen.piano.keyboard.tasks.staff.StaffTaskController
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ConcurrentHashMap

/**
 * Continuation shared by several tasks; [kind] selects which step runs with [first] and [second].
 */
class ContinuationTask(val kind: Int, val first: Any?, val second: Any?) : Continuation<Any?, Any?> {

    override fun then(task: Task<Any?>): Any? {
        when (kind) {
            0 -> {
                val resource = second as Resource
                // The inline use closes the response whichever way the block exits: the early
                // return of the existing file, a null body, or the thrown exception.
                return (task.result as Closeable?).use { closeable ->
                    val response = closeable as Response
                    // A missing header gives null, which is passed to both readability checks; a
                    // non-numeric value makes toLong throw.
                    val contentLength = response.header("Content-Length")?.toLong()
                    val file = first as File
                    val cacheResponse = response.cacheResponse
                    val logger = AppLogger.logger
                    // A cache hit or a network 304 means the content is unchanged, so the stored
                    // file is kept if it is readable; an unreadable file falls through and is
                    // downloaded again.
                    if (cacheResponse != null || response.networkResponse?.code == 304) {
                        logger.info("musicXML didn't change")
                        logger.info("musicXML file already exists, reading from local memory.")
                        if (ReportCrypto.isReadable(file, contentLength)) {
                            return file
                        }
                    }
                    // Deleting before the body check means a response without a body leaves no
                    // stale file behind, and the step returns null.
                    file.delete()
                    logger.info(
                        "music xml file " + resource.uid + ": saving from " +
                            (if (cacheResponse != null) "cached" else "fetched") + " response"
                    )
                    val body = response.body ?: return null
                    // Passing append=false truncates any partial file; a content path with folders gets them first.
                    file.parentFile?.mkdirs()
                    val stream = FileOutputStream(file, false)
                    val sink = stream.sink().buffer()
                    // writeAll returns the number of bytes it read from the body. For example,
                    // with a Content-Length of 5000 and 4200 bytes written, the warning reports
                    // 4200 out of 5000.
                    val written = sink.use { it.writeAll(body.source()) }
                    // The sink is closed by now. A short write is only logged; the readability
                    // check decides whether the file is kept.
                    if (contentLength != null && written < contentLength) {
                        logger.warning("music xml file might not have been saved well. $written bytes out of $contentLength left on buffer.")
                    }
                    // Throwing inside a continuation faults the task it produces, so callers see
                    // the failure as a faulted task and the file has already been removed.
                    if (!ReportCrypto.isReadable(file, contentLength)) {
                        file.delete()
                        throw Exception("Music Xml local File unreadable")
                    }
                    file
                }
            }
            1 -> {
                // A faulted logout task shows the LoginResult through LoginResultTask kind 0, run
                // on the UI thread.
                val logoutFailed = task.isFaulted
                val activity = first as LoginActivity
                if (logoutFailed) {
                    val result = second as LoginResult
                    activity.runOnUiThread(LoginResultTask(activity, result, 0))
                } else {
                    // This runs on the calling thread, while a failed logout's error dialog is
                    // posted to the UI thread.
                    activity.hideLoader()
                }
                // Unit becomes the result of the continuation's task.
                return Unit
            }
            // Kinds 2 to 4 pass the completed task on with both arguments cast, and return
            // whatever the ParseManager helper returns.
            2 -> return ParseManager.continueWithContext(first as ParseManager, second as Context, task)
            3 -> {
                val state = second as UserTaskState
                return ParseManager.continueWithUserTaskState(first as String, state, task)
            }
            4 -> return ParseManager.continueWithLauncher(first as SelrovexManager, second as Launcher, task)
            else -> {
                val logger = AppLogger.logger
                logger.tag("StaffTaskFragmentVC")
                @Suppress("UNCHECKED_CAST")
                val musicEvents = first as ConcurrentHashMap<String, MusicXmlParser>
                logger.debug("parsing all music events on task completed successfully: $musicEvents")
                val controller = second as StaffTaskController
                // Clearing and then refilling the same map object lets anything that holds a
                // reference to eventStates see the new entries, and drops keys that are not in
                // musicEvents.
                controller.eventStates.clear()
                controller.eventStates.putAll(musicEvents)
                return controller
            }
        }
    }
}
