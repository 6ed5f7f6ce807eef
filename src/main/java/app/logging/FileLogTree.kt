/*
 * Queues Timber log calls at DEBUG and above for a writer thread, started in the constructor, that
 * appends them to app.log in the app's log directory. log only enqueues into an unbounded queue,
 * so callers do not wait on file I/O; the writer reads queue and running from this object.
 */
package app.logging

import android.util.Log
import com.galmefen.piano.keyboard.PAApp
import timber.log.Timber
import util.AppPaths
import java.io.File
import java.util.concurrent.LinkedBlockingQueue

class FileLogTree(context: PAApp) : Timber.DebugTree() {

    private val minLevel = Log.DEBUG

    @Volatile
    var running = true

    val queue = LinkedBlockingQueue<LogEntry>()

    init {
        val dir = AppPaths.logDirectory(context)
        File(dir).mkdirs()
        val file = File(dir, "app.log")
        Thread(LogWriterTask(this, file)).start()
    }

    override fun log(
        priority: Int,
        tag: String?,
        message: String,
        throwable: Throwable?,
    ) {
        if (priority < minLevel) return
        val entry = LogEntry(priority, tag, message, throwable)
        queue.add(entry)
    }

    /**
     * Appends the calling method's name to the default tag, e.g. "MainActivity - onCreate".
     */
    override fun createStackElementTag(element: StackTraceElement) =
        super.createStackElementTag(element) + " - " + element.methodName
}
