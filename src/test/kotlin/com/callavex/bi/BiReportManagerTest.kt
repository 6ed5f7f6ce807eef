/*
 * Starts a local HTTP endpoint on a free port before each test and points the app's BI collector
 * settings at it. A fresh BiReportManager then sends its queued events there. The handler keeps
 * only POST bodies that carry the expected key header. decode undoes the report's envelope
 * (header, IV, length, AES, gzip), so the events can be compared with what was queued. The
 * failures counter makes the endpoint refuse reports with 503, which is how the retry test forces
 * a resend.
 */
package com.callavex.bi

import analytics.BiEventCollector
import android.util.Base64
import com.galmefen.piano.keyboard.PAApp
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.lang.ref.WeakReference
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * BiReportManager against a local BI endpoint that reads the report back as the stub BI server
 * does (header, IV, gzip length, AES, gzip).
 */
@RunWith(RobolectricTestRunner::class)
class BiReportManagerTest {
    /**
     * A new server is created in each startServer and stopped in stopServer.
     */
    private lateinit var server: HttpServer
    /**
     * The server thread adds bodies to this queue, and the test thread waits for them with poll
     * and a timeout.
     */
    private val reports = LinkedBlockingQueue<ByteArray>()
    /** How many of the next reports the endpoint refuses with 503. */
    @Volatile
    private var failures = 0

    @Before
    fun startServer() {
        // The app's own manager, left from earlier tests' launches, would send its queue to this server too.
        BiReportManager.instance.biReport.items.let { while (it.length() > 0) it.remove(0) }
        // Port 0 lets the system choose a free port; manager() reads the port back from
        // server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Every request gets a response. Only a POST with the matching key header has its body
        // stored.
        server.createContext("/bi/events") { exchange ->
            if (exchange.requestMethod == "POST" && exchange.requestHeaders.getFirst("fbmbi-api-key") == KEY) {
                reports.add(exchange.requestBody.readBytes())
            }
            // A refused report is still stored, because the body is kept before the status is
            // chosen. With failures = 1, the first report gets 503 and later ones get 200. The -1
            // means the response has no body.
            exchange.sendResponseHeaders(if (failures > 0) 503.also { failures-- } else 200, -1)
            exchange.close()
        }
        server.start()
    }

    @After
    fun stopServer() {
        // Stops the server at once, with no grace period.
        server.stop(0)
    }

    @Test
    fun reportReadsBackAsTheQueuedEvents() {
        val manager = manager()
        manager.biReport.items.put(JSONObject().put("eventName", "appReady").put("eventTime", "2026-12-17 07:00:00.000"))
        manager.biReport.items.put(JSONObject().put("eventName", "academyEnter").put("app", JSONObject().put("version", "1.5.0")))
        // A snapshot of the queue taken before sending, so it can be compared with the decoded
        // events after the queue is emptied.
        val sent = manager.biReport.items.toString()

        manager.sendReport()

        // If nothing arrives within 5 s, poll returns null and decode fails with "no report
        // arrived".
        val report = decode(reports.poll(5, TimeUnit.SECONDS))
        assertEquals("1", report.getString("protocol"))
        assertEquals(sent, report.getJSONArray("events").toString())
        // After the 200 answer, the queue is expected to be empty.
        assertEquals(0, manager.biReport.items.length())
    }

    @Test
    fun failedReportIsSentAgainByTheTimer() {
        // Set before the manager exists, so its very first report meets the 503.
        failures = 1
        val manager = manager()
        manager.biReport.items.put(JSONObject().put("eventName", "taskExit"))
        val sent = manager.biReport.items.toString()

        manager.sendReport()
        // This is the refused first attempt, which the handler kept anyway.
        assertNotNull(reports.poll(5, TimeUnit.SECONDS))

        // The events stayed queued and the report timer (1 s) sends them again.
        val retried = decode(reports.poll(5, TimeUnit.SECONDS))
        assertEquals(sent, retried.getJSONArray("events").toString())
        // Gives the manager time to clear its queue after the retry's 200 before the length is
        // checked.
        Thread.sleep(200)
        assertEquals(0, manager.biReport.items.length())
    }

    private fun manager(): BiReportManager {
        // A report interval of 1 s is what lets the timer resend within the 5 s poll.
        val collector = collector("http://127.0.0.1:${server.address.port}/bi/events", KEY, 1)
        return BiReportManager().apply {
            // The same collector serves as both the context and the listener, each held through a
            // weak reference.
            context = WeakReference(collector)
            listenerRef = WeakReference(collector)
        }
    }

    /** The report JSON from a body: header, IV, gzip length (little endian), AES(gzip). */
    private fun decode(body: ByteArray?): JSONObject {
        assertNotNull("no report arrived", body)
        // The body is laid out as 4 header bytes, then a 16-byte IV, then an 8-byte length, and
        // the rest is ciphertext.
        val buffer = ByteBuffer.wrap(body!!)
        val header = ByteArray(4).also { buffer.get(it) }
        assertArrayEquals(Base64.decode("/ItFLw==", Base64.DEFAULT), header)
        val iv = ByteArray(16).also { buffer.get(it) }
        // The byte order changes only here; the header and IV were read as raw bytes, so the order
        // did not affect them.
        val length = buffer.order(ByteOrder.LITTLE_ENDIAN).long
        val encrypted = ByteArray(buffer.remaining()).also { buffer.get(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(Base64.decode(AES_KEY, Base64.DEFAULT), "AES"), IvParameterSpec(iv))
        val gzip = cipher.doFinal(encrypted)
        // The length field is the size of the gzip data before encryption, not the size of the
        // ciphertext.
        assertEquals(length, gzip.size.toLong())
        return JSONObject(GZIPInputStream(ByteArrayInputStream(gzip)).readBytes().toString(Charsets.UTF_8))
    }

    private fun collector(url: String, auth: String, intervalSeconds: Int): BiEventCollector {
        // The settings are written on the collector the app's provider returns, which is where the
        // manager reads its URL, key and interval.
        val collector = PAApp.component.biCollectorProvider.get()
        collector.settings.setSetting("biReportURL", url)
        collector.settings.setSetting("biAuth", auth)
        collector.settings.setSetting("biReportInterval", intervalSeconds)
        return collector
    }

    companion object {
        /**
         * Must equal the fbmbi-api-key header the app sends, or the handler stores nothing.
         */
        const val KEY = "testBiKey"
        const val AES_KEY = "lyyGEpOzOnWQ5DSNMD/2c3nCoVybcVaPSr7aUIGq5Ic="
    }
}
