/*
 * Forwards log entries at or above a priority threshold to a remote endpoint in batches. Each
 * accepted entry starts an asynchronous lookup of the current Parse installation. That lookup's
 * callback wraps the message in a Report and adds it to a shared queue. A single scheduled thread
 * runs ReportSender every intervalSeconds, drains up to 10 reports, encodes them as JSON and sends
 * them with the given auth value as the Authorization header. The app version and build number are
 * read once at construction and stamped on every report.
 */
package com.galmefen.piano.keyboard.logs

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

import com.parse.ParseInstallation

import d.i.e.i_2
import d.i.e.y.a

import i.f

import java.io.IOException
import java.io.Serializable
import java.lang.reflect.Type
import java.nio.charset.Charset
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

import p.a0
import p.c0
import p.x
import p.z

import s.a.a.c

@Suppress("unused")
class KibanaLogReporter(
    context: Context,
    url: String,
    auth: String,
    intervalSeconds: Int,
    private val logThreshold: Int
) : c() {

    /**
     * Set once in init from the package info, or "?" when the package lookup fails.
     */
    private val pianoEDUVersion: String
    private val pianoEDUBuildVersion: String

    class Report(
        val component: String,
        val logLevel: Int,
        val pianoEDUVersion: String,
        val pianoEDUBuildVersion: String,
        val installationID: String,
        val userID: String,
        val msg: String,
        val fileName: String?

    ) : Serializable {
        /**
         * Fixed when the Report is built, truncated to whole seconds; for example, 90,500 ms
         * becomes 90.
         */
        val localTime: Long =
            TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
        var lineNum: Int? = null
        var methodName: String? = null
        val device: String =
            Build.MODEL
        val OS: String =
            Build.VERSION.SDK_INT.toString()
        val environment: String = "release"
    }

    private inner class ReportSender(private val url: String, private val auth: String) : Runnable {

        private val mediaType = x.a.a("application/json; charset=utf-8")
        private val type: Type =
            object : a<Collection<Report>>() {}.b
        private val gson: i_2 = i_2()
        private val client: z = z(z.a())

        override fun run() {
            val list = mutableListOf<Report>()
            // An empty queue means no request is sent in this run.
            if (reportQueue.isEmpty()) return
            // At most 10 reports move per run and the rest wait for later runs; for example, 25
            // queued reports with a 5-second interval go out as 10, 10 and 5 over three runs.
            reportQueue.drainTo(list, 10)
            val json = gson.k(list, type)

            // Use the media type's charset, or UTF-8 added to the media type when it has none
            var contentType: x? = mediaType
            var charset: Charset = Charsets.UTF_8
            if (contentType != null) {
                val declaredCharset = x.b(contentType, null, 1)
                if (declaredCharset != null) {
                    charset = declaredCharset
                } else {
                    contentType = x.a.b("$contentType; charset=utf-8")
                }
            }
            // Encoding with the charset the content type names keeps the declared and actual
            // encodings in agreement.
            val bytes = json.toByteArray(charset)
            p.i0.c.e(bytes.size.toLong(), 0L, bytes.size.toLong())
            val body = c0(bytes, contentType, bytes.size, 0)

            val builder = a0.a()
            builder.h(url)
            // Every request carries the constructor's auth string unchanged.
            builder.c_3.a("Authorization", auth)
            builder.f(body)
            val request = builder.a()
            try {
                (client.a(request) as p.i0.g.e).g().use { }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * With one thread, runs never overlap; a run that outlasts the interval delays the next one.
     */
    private val scheduler: ScheduledExecutorService =
        Executors.newScheduledThreadPool(1)
    /**
     * Filled from the installation callbacks and drained by the sender on the scheduler thread, so
     * it must tolerate access from both.
     */
    private val reportQueue =
        LinkedBlockingQueue<Report>()

    companion object {
        var instance: KibanaLogReporter? = null
    }

    init {
        val packageInfo: PackageInfo? = try {
            context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }
        if (packageInfo != null) {
            pianoEDUVersion = packageInfo.versionName
            pianoEDUBuildVersion = packageInfo.versionCode.toString()
        } else {
            pianoEDUVersion = "?"
            pianoEDUBuildVersion = "?"
        }
        val reportSender =
            ReportSender(
                url,
                auth
            )
        // The first run starts at once; intervalSeconds must be positive, or scheduleAtFixedRate
        // throws IllegalArgumentException.
        scheduler.scheduleAtFixedRate(
            reportSender,
            0,
            intervalSeconds.toLong(),
            TimeUnit.SECONDS
        )
    }

    public override fun i(priority: Int, tag: String?, message: String, t: Throwable?) {
        // For example, with a threshold of 5, priority 4 is dropped, while 5 and above go on to be
        // queued.
        if (priority < logThreshold) return
        ParseInstallation.getCurrentInstallationController()
            .getAsync()
            .e({ task ->
                var installationId: String? = null
                val installation = task.l() as ParseInstallation?
                if (!task.o() && installation != null) {
                    installationId = installation.installationId
                }
                // The same installation ID fills both installationID and userID, and the tag
                // becomes fileName.
                val report =
                    Report(
                        "PianoEduAndroid", priority,
                        pianoEDUVersion, pianoEDUBuildVersion,
                        installationId ?: "", installationId ?: "", message, tag
                    )
                // A report is queued only once the installation lookup completes, not during the
                // call to i.
                reportQueue.add(report)
                null
            }, f.j, null)
    }
}
