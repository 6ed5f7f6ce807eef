package app.logging

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import bolts.Continuation
import bolts.Task
import com.parse.ParseInstallation
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.logs.InstallationLogReporter
import timber.log.Timber
import java.io.Serializable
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
    @JvmField
    val pendingReports: LinkedBlockingQueue<Report> = LinkedBlockingQueue()
    val versionName: String
    val versionCode: String
    /** The version name and code, as each report carries them. */
    @JvmField
    val appVersion: String
    /** The device model and Android API level. */
    @JvmField
    val deviceInfo: String = "${Build.MODEL} Android ${Build.VERSION.SDK_INT}"

    /**
     * One error log line as uploaded: the app and device, the Parse installation id (also in the
     * user id slot), the level, the message and its tag. localTime is in whole seconds, taken
     * when the installation lookup ends.
     */
    class Report(
        val appVersion: String,
        val deviceInfo: String,
        val installationID: String,
        val userID: String,
        val logLevel: Int,
        val msg: String,
        val fileName: String?,
    ) : Serializable {
        val localTime: Long = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
        val environment: String = "release"
    }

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
        appVersion = "$versionName ($versionCode)"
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
        // The installation lookup may fault (Parse not started); the report then has no id.
        Task.callInBackground { ParseInstallation.getCurrentInstallation() }
            .continueWith(InstallationLogReporter(priority, this, message, tag) as Continuation<ParseInstallation, Any?>)
    }

    companion object {
        var instance: ParseLogTree? = null
    }
}
