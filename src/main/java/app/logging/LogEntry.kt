/*
 * Holds one log call, stamped with the time it was created, and renders it as a single text line.
 */
package app.logging

import android.os.Process
import android.util.Log
import java.text.SimpleDateFormat

class LogEntry(
    private val level: Int,
    private val tag: String?,
    private val message: String?,
    private val throwable: Throwable?,
) {
    private val timestamp = System.currentTimeMillis()

    @Suppress("SpellCheckingInspection")
    fun format(): String {
        val format = SimpleDateFormat("MMM d HH:mm:ss.SSS")
        val date = format.format(timestamp)
        val level = when (level) {
            Log.VERBOSE -> "VERBOSE"
            Log.DEBUG -> "DEBUG"
            Log.INFO -> "INFO"
            Log.WARN -> "WARN"
            Log.ERROR -> "ERROR"
            else -> "UNKNOWN"
        }
        // The process and thread ids are read when format runs, so under LogWriterTask they
        // describe the writer thread, not the thread that logged.
        val pid = Process.myPid()
        val uid = Thread.currentThread().id
        // E.g. "Mar 5 14:02:07.123 ERROR [1234-56] [Main] failed"; a null message falls back to
        // the throwable's message, and a null value prints as "null".
        return String.format(
            "%s %s [%d-%d] [%s] %s\n",
            date, level, pid, uid, tag, message ?: throwable?.message
        )
    }
}
