package util

import android.content.Context
import java.io.File

/** Where the app keeps its own files. */
object AppPaths {
    /** The folder of the log files that FileLogTree writes and the help mail zips. */
    @JvmStatic
    fun logDirectory(context: Context): String = File(context.filesDir, "logs").path
}
