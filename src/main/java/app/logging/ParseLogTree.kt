package app.logging

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.util.Log
import com.parse.ParseUtils
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.logs.InstallationLogReporter
import timber.log.Timber
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Passes error-level logs to the current Parse installation and schedules LogUploadTask for this
 * tree's queue.
 */
class ParseLogTree(app: PAApp, url: String, auth: String, interval: Int) : Timber.Tree() {

    private val minLevel = Log.ERROR
    private val executor: ScheduledExecutorService = Executors.newScheduledThreadPool(1)
    /**
     * Drained by LogUploadTask, at most 10 entries per run.
     */
    val queue: LinkedBlockingQueue<LogEntry> = LinkedBlockingQueue()
    val versionName: String
    val versionCode: String

    init {
        val info: PackageInfo? = try {
            app.packageManager.getPackageInfo(app.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }
        // Missing package info or a null versionName both fall back to "?".
        if (info != null) {
            versionName = info.versionName ?: "?"
            versionCode = info.versionCode.toString()
        } else {
            versionName = "?"
            versionCode = "?"
        }
        // interval is in seconds. The first run has no delay, and the single thread means runs
        // never overlap.
        executor.scheduleAtFixedRate(
            LogUploadTask(this, url, auth),
            0, interval.toLong(), TimeUnit.SECONDS
        )
    }

    override fun log(
        priority: Int,
        tag: String?,
        message: String,
        throwable: Throwable?,
    ) {
        // Only ERROR and above get past here.
        if (priority < minLevel) return
        val installation = ParseUtils.getCurrentInstallation()
        installation.c(InstallationLogReporter(priority, this, message, tag))
    }

    companion object {
        var instance: ParseLogTree? = null
    }
}
