package app.logging

import app.launcher.LaunchTask
import bolts.Task
import com.galmefen.piano.keyboard.PAApp
import com.sun.net.httpserver.HttpServer
import logging.AppLogger
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The error log upload: the config's log URL, auth and interval plant ParseLogTree (launch stage 3), an error
 * log through AppLogger is queued as a report and LogUploadTask posts it to a local endpoint.
 */
@RunWith(RobolectricTestRunner::class)
class LogUploadTest {
    @Test
    fun anErrorLogIsPostedWithTheLogAuth() {
        val posts = LinkedBlockingQueue<Pair<String?, String>>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/logs") { exchange ->
            posts.add(exchange.requestHeaders.getFirst("Authorization") to exchange.requestBody.readBytes().decodeToString())
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        server.start()
        val url = "http://127.0.0.1:${server.address.port}/logs"
        val settings = PAApp.component.globalSettingsProvider.get()
        settings.setSetting("logReportURL", url)
        settings.setSetting("logAuth", KEY)
        // The scheduler's first run finds the queue empty; the next would come in an hour.
        settings.setSetting("minLogReportInterval", 3600)
        // The tree is one per process: a launch of an earlier test may have made it.
        ParseLogTree.instance = null
        LaunchTask(PAApp.component.launcherProvider.get(), 3).then(Task.forResult(null))
        val tree = ParseLogTree.instance!!
        try {
            AppLogger.log.info("finished a lesson")
            AppLogger.log.error("cannot load the course")
            val end = System.currentTimeMillis() + 5_000
            while (tree.pendingReports.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)

            LogUploadTask(tree, url, KEY).run()

            val post = posts.poll(5, TimeUnit.SECONDS)
            assertNotNull(post)
            assertEquals(KEY, post!!.first)
            val reports = JSONArray(post.second)
            val messages = (0 until reports.length()).map { reports.getJSONObject(it).getString("msg") }
            assertTrue(messages.contains("cannot load the course"))
            assertFalse(messages.contains("finished a lesson"))
            assertEquals(6, reports.getJSONObject(messages.indexOf("cannot load the course")).getInt("logLevel"))
        } finally {
            AppLogger.uproot(tree)
            ParseLogTree.instance = null
            server.stop(0)
        }
    }

    private companion object {
        const val KEY = "pianoLogKey"
    }
}
