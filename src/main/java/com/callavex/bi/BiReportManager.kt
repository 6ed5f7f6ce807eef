/*
 * Collects buffered BI events and uploads them as one gzip-compressed, encrypted JSON report, and
 * arms a timer when no network is up. The shared instance reaches its collector through weak
 * references, so each method does nothing or returns null once the collector is gone. sendReport
 * cancels any pending timer, builds the body, sends it, and then reads the BiReportResult to log
 * the outcome, hand events back for re-dispatch, or reset the queue. takePendingResult runs the
 * clock-sync callable on the collector's executor.
 */
package com.callavex.bi

import analytics.BiEventCollector
import crypto.ReportCrypto
import app.dispatch.DispatchRunnable
import app.dispatch.RunnableDispatcher
import app.hint.HintTimerTask
import logging.AppLogger
import app.analytics3.NetworkUtils
import app.clock.ClockSyncListener
import report.PendingHolder
import report.ReportCallback
import com.galmefen.piano.keyboard.config.GlobalSettings
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.util.Base64
import android.util.Log
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Calendar
import java.util.Date
import java.security.SecureRandom
import java.util.SimpleTimeZone
import java.util.Timer
import java.util.concurrent.Future
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.CipherOutputStream
import org.json.JSONArray
import org.json.JSONObject

class BiReportManager {
    @JvmField
    var reportTimer: Timer? = null
    @JvmField
    val sender: NetworkUtils = NetworkUtils()
    @JvmField
    var biReport: BiEventQueue =
        BiEventQueue()
    @JvmField
    var context: WeakReference<BiEventCollector?> = WeakReference<BiEventCollector?>(null)
    @JvmField
    var listenerRef: WeakReference<BiEventCollector?> = WeakReference<BiEventCollector?>(null)
    @JvmField
    val serverTime: PendingHolder =
        PendingHolder()
    @JvmField
    val calendar: Calendar = Calendar.getInstance(SimpleTimeZone(0, "UTC"))
    @JvmField
    var ownerRef: WeakReference<Any?> = WeakReference<Any?>(null)
    /**
     * takePendingResult submits to the collector's executor, not to this pool.
     */
    @JvmField
    val executor: ExecutorService = Executors.newFixedThreadPool(4)
    @JvmField
    var nextReportTime: Date =
        Date(System.currentTimeMillis() + serverTime.offsetMillis)
    @JvmField
    val cryptoManager: ReportCallback = ReportCallback(this)
    @JvmField
    val cryptoManagerTask: RunnableDispatcher = RunnableDispatcher(this, 20)
    /**
     * Told after each server clock re-sync (RunnableDispatcher kind 20); held weakly.
     */
    @JvmField
    var timeSyncListeners: WeakReference<ArrayList<ClockSyncListener>> = WeakReference(null)

    /**
     * The shared instance and its thread pool are built when the companion initialises.
     */
    companion object {
        /**
         * Returns the shared instance of BiReportManager.
         */
        @JvmField
        val instance: BiReportManager =
            BiReportManager()
    }


    fun sendReport() {
        if (reportTimer != null) {
            reportTimer!!.cancel()
            reportTimer = null
        }
        // Every step needs the collector; with it gone, the call only clears the timer.
        context.get()?.let { collector ->
            val connectivityManager: ConnectivityManager =
                collector.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo: NetworkInfo? = connectivityManager.getActiveNetworkInfo()
            // Without an active connected network, nothing is sent and a timer is armed instead.
            if (networkInfo != null && networkInfo.isConnected) {
                val items: JSONArray = biReport.items as JSONArray
                if (items.length() != 0) {
                    val settings: GlobalSettings = collector.settings
                    // Building the URL here makes a malformed address throw before the body is
                    // built; this is outside the try, so the exception reaches the caller.
                    URL(settings.biReportURL)
                    val biAuth: String? = settings.biAuth
                    // A missing auth value skips the upload and leaves the queue untouched.
                    if (biAuth != null) {
                        val events = biReport.items as JSONArray
                        var baos: ByteArrayOutputStream? = null
                        val result: BiReportResult = try {
                            val root: JSONObject = JSONObject()
                            root.put("revision", "2022_06_21_13_42_05")
                            root.put("protocol", "1")
                            root.put("events", events)

                            // These gzip bytes are what gets encrypted, and their count is the
                            // length written before the payload.
                            val rawGzipBytes = NetworkUtils.gzip(root.toString())
                            baos = ByteArrayOutputStream()

                            // Body layout: header, random IV, plain length (little endian), encrypted payload
                            if (ReportCrypto.header == null) {
                                ReportCrypto.header =
                                    Base64.decode("/ItFLw==", Base64.DEFAULT)
                            }
                            baos.write(
                                ReportCrypto.header
                            )
                            // A fresh random IV per report, written in clear right after the
                            // header.
                            val iv = ByteArray(16)
                            SecureRandom().nextBytes(iv)
                            baos.write(iv)

                            val bb = ByteBuffer.allocate(8)
                            bb.order(ByteOrder.LITTLE_ENDIAN)
                            // An absolute put at index 0 leaves the position alone, but array()
                            // still returns all 8 bytes; a 300-byte gzip gives 2C 01 00 00 00 00
                            // 00 00.
                            bb.putLong(0, rawGzipBytes.size.toLong())
                            baos.write(bb.array())

                            val cipher: Cipher = ReportCrypto.createCipher(iv, Base64.decode("lyoVUdYlTcJU0IBAPX/0h3kVxEmvhMzLWy0gBAOd4Ek=", Base64.DEFAULT))
                            // Closing the cipher stream through use finishes the cipher and writes
                            // the last block. This must happen before sendData, or the payload
                            // tail is missing.
                            CipherOutputStream(baos, cipher).use { cos ->
                                cos.write(rawGzipBytes)
                            }

                            val settings = collector.settings
                            val url = URL(settings.biReportURL)
                            // Its BiReportResult becomes the value of the try; any exception while
                            // building or sending becomes a failed result in the catch instead.
                            NetworkUtils.sendData(events, url, settings.biAuth, baos)
                        } catch (e: Exception) {
                            Log.d("g", "Error sending BI report", e)
                            BiReportResult(e)
                        } finally {
                            if (baos != null) {
                                try {
                                    baos.close()
                                } catch (e2: IOException) {
                                    Log.e("g", "error closing baos", e2)
                                }
                            }
                        }

                        // Any failure, thrown or reported, is logged here before the status
                        // handling.
                        val success: Boolean = result.success
                        val error: BIReporter.Error? = result.error
                        if (!success) {
                            logFailure(error)
                        }
                        val listener: BiEventCollector? = listenerRef.get()
                        val retryEvents: JSONArray? = result.retryEvents
                        // A null error means a response arrived. In every branch below, the buffer
                        // is replaced by an empty queue, so those events leave it. On a 5xx
                        // they are re-dispatched through result.retryEvents.
                        if (error == null) {
                            val status32: Int = result.statusCode
                            // On 2xx the events are dropped by the reset below, and success is
                            // logged only when a listener is set.
                            if (200 <= status32 && status32 < 300) {
                                if (listener != null) {
                                    AppLogger.logger.info("report sent")
                                }
                            } else if (500 <= status32 && status32 < 600) {
                                val collector1: BiEventCollector? = context.get()
                                if (collector1 != null) {
                                    collector1.executor.execute(DispatchRunnable(10, this, retryEvents))
                                }
                            } else {
                                // Other codes, e.g. 404, log this extra error, and their events
                                // are discarded by the reset below.
                                logFailure(
                                    BIReporter.Error("Not OK response from server")
                                )
                            }
                            biReport = BiEventQueue()
                            return
                        } else {
                            // With an error the queue is not reset, so the same events stay
                            // buffered while retryEvents are also re-dispatched.
                            val collector2: BiEventCollector? = context.get()
                            if (collector2 != null) {
                                collector2.executor.execute(DispatchRunnable(10, this, retryEvents))
                            }
                        }

                    }
                }
            } else {
                // The timer was cleared at the top of this method, so this path arms a new one
                // unless another caller set it in the meantime.
                if (reportTimer == null) {
                    scheduleReport()
                }
            }
        }
    }

    fun logFailure(error: BIReporter.Error?) {
        // With no listener, nothing is logged at all.
        listenerRef.get() ?: return
        val sb: kotlin.text.StringBuilder =
            StringBuilder("BI report failed")
        if (error != null) {
            val value: String = ": " + error.toString()
            sb.append(value)
        }
        val text: String = sb.toString()
        val logger = AppLogger.logger
        // E.g. an error printing as X yields "report failed BI report failed: X".
        val string: String = "report failed " + text
        logger.error(string)
    }

    /**
     * Starts a server clock sync. This returns null when the collector is gone. The task runs
     * asynchronously, so the returned result may not yet be complete.
     */
    fun takePendingResult(): Future<Long>? {
        context.get() ?: return null
        val executor: ExecutorService = context.get()!!.executor
        // The Future may still be running; calling get() on it blocks until the callable finishes.
        return executor.submit(cryptoManager)
    }


    fun scheduleReport() {
        context.get()?.let { collector ->
            val settings: GlobalSettings = collector.settings

            // An interval of zero or less turns off timed reports. The interval is in seconds.
            if (settings.biReportInterval > 0) {
                // One-shot schedule: an interval of 60 fires the HintTimerTask once after 60000
                // ms; the Timer is kept in reportTimer so sendReport can cancel it.
                reportTimer = Timer().also { timer ->
                    timer.schedule(HintTimerTask(this, 2),
                        settings.biReportInterval * 1000L)
                }
            }
        }

    }
}
