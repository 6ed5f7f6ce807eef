/*
 * Runs fetch, an OkHttpClient extension that returns a Bolts task, against a JDK HttpServer on a
 * free loopback port. The handler logs one line per request into seen: the method, the URI, the
 * Cache-Control header and the body. It always answers "answer" with a Last-Modified header. Each
 * test waits on the task, then checks its result and the log.
 */
package app.net

import com.sun.net.httpserver.HttpServer
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit

/**
 * fetch, the app's one HTTP call (config, IAP ids and styles, onboarding, course, vouchers): a GET
 * without a body, a POST with one, and Cache-Control forcing the network when asked.
 */
class HttpKtTest {

    /**
     * Set in start(); a new server is made for each test.
     */
    private lateinit var server: HttpServer
    private val seen = mutableListOf<String>()

    @Before
    fun start() {
        // Port 0 lets the system pick a free port; base reads the one actually bound.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().decodeToString()
            // A missing Cache-Control header prints as "null", and an empty body leaves a trailing
            // space, as the GET test expects.
            seen += "${exchange.requestMethod} ${exchange.requestURI} ${exchange.requestHeaders.getFirst("Cache-Control")} $body"
            val answer = "answer".toByteArray()
            exchange.responseHeaders.add("Last-Modified", "Thu, 17 Dec 2026 07:00:00 GMT")
            // The length is declared up front, so the client receives a fixed-length body.
            exchange.sendResponseHeaders(200, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        server.start()
    }

    @After
    fun stop() = server.stop(0)

    /**
     * A getter, because the port is known only after the server has started.
     */
    private val base get() = "http://127.0.0.1:${server.address.port}"

    @Test
    fun getCompletesTheTaskWithTheResponse() {
        val task = OkHttpClient().fetch("$base/config.json")
        // Waits up to 10 seconds; if the task is still running, result stays null and the cast
        // below fails.
        task.waitForCompletion(10, TimeUnit.SECONDS)

        // The task's result is the raw Response; its body is left for the caller to read or close.
        val response = task.result as Response
        assertEquals(200, response.code)
        assertEquals("Thu, 17 Dec 2026 07:00:00 GMT", response.header("Last-Modified"))
        assertEquals("answer", response.body!!.string())
        // A GET with no body and no Cache-Control header, since forcing the network was not asked
        // for.
        assertEquals(listOf("GET /config.json null "), seen)
    }

    @Test
    fun aBodyMakesAPostAndNoCacheForcesTheNetworkBesideTheCallersHeaders() {
        val body = "{\"code\":\"X\"}".toRequestBody("application/json; charset=utf-8".toMediaType())
        // Passes the URL, the caller's headers, a JSON body and true to force the network.
        val task = OkHttpClient().fetch("$base/redeem", Headers.headersOf("Accept", "application/json"), body, true)
        task.waitForCompletion(10, TimeUnit.SECONDS)

        (task.result as Response).close()
        // The log line records only Cache-Control among the headers, so the caller's Accept header
        // does not appear in it.
        assertEquals(listOf("POST /redeem no-cache {\"code\":\"X\"}"), seen)
    }
}
