/*
 * Builds a zip of diagnostic logs when constructed and exposes it through a task. The constructor
 * injects its dependencies, then passes b_2.y a block that writes logs.zip in the logs storage
 * directory with a logcat dump and, if present, app.log, and finally completes logFile with that
 * file.
 */
package com.galmefen.piano.keyboard.webview

import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.config.GlobalSettings
import app.iap.IapManager
import com.galmefen.piano.keyboard.parse.ParseClient
import files.FileUtils
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipOutputStream
import javax.inject.Inject
import logging.AppLogger
import bolts.TaskCompletionSource
import n7.b_2
import yf.u_2

class WebViewActivityVC {

    @Inject lateinit var parseClient: ParseClient
    @Inject lateinit var fileUtils: FileUtils
    @Inject lateinit var globalSettings: GlobalSettings
    @Inject lateinit var iapManager: IapManager

    /**
     * Consumers wait on logFile.task to receive the finished zip.
     */
    val logFile = TaskCompletionSource<File>()

    init {
        PAApp.component.inject(this)

        // Pack the logcat dump and the app log into a zip, then publish the zip file
        b_2.y(u_2.b) {
            val file = File(fileUtils.logsStorageDir, "logs.zip")

            ZipOutputStream(BufferedOutputStream(FileOutputStream(file))).use { zip ->

                val logcatProcess = Runtime.getRuntime().exec("logcat -v threadtime -d *:D")
                // The finally block closes the error stream and destroys the logcat process even
                // if copying its output fails.
                try {
                    logcatProcess.inputStream.use { logcatStream ->
                        fileUtils.addToZip("logcat.txt", logcatStream, zip)
                    }
                } finally {
                    logcatProcess.errorStream.close()
                    logcatProcess.destroy()
                }

                val appLog = File(AppLogger.getLogsDir(fileUtils.context), "app.log")
                // Without app.log the zip holds only logcat.txt.
                if (appLog.exists()) {
                    FileInputStream(appLog).use { logsStream ->
                        fileUtils.addToZip("app.log", logsStream, zip)
                    }
                }
            }

            // A task that has already faulted keeps its fault instead of receiving the file.
            if (!logFile.task.isFaulted) {
                logFile.setResult(file)
            }
        }
    }
}
