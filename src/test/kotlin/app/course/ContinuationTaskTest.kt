/*
 * Runs ContinuationTask kind 0 directly on an already completed task that holds a hand-built
 * OkHttp response, with the target file in a fresh temp directory. The Content-Length header is
 * set apart from the body. That lets one test make the two agree and the other declare more bytes
 * than are sent.
 */
package app.course

import bolts.Task
import com.galmefen.piano.keyboard.course.model.Resource
import java.io.File
import java.nio.file.Files
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test

/** Kind 0: a downloaded task resource saved to its local file (TaskPlayerActivity.prepareAndStart). */
class ContinuationTaskTest {

    /**
     * A MUSIC resource; the failure message checked below names a music XML file.
     */
    private val resource = Resource("r1", Resource.Type.MUSIC, false)

    /**
     * contentLength is written into the header as given and is never taken from the body, so the
     * two can disagree.
     */
    private fun response(body: String, contentLength: Int, code: Int = 200): Response =
        Response.Builder()
            .request(Request.Builder().url("http://localhost/resources/r1.xml").build())
            .protocol(Protocol.HTTP_1_1)
            .code(code)
            .message("OK")
            .header("Content-Length", contentLength.toString())
            .body(body.toResponseBody())
            .build()

    private fun save(file: File, response: Response): Any? =
        ContinuationTask(0, file, resource).then(Task.forResult<Any?>(response))

    @Test
    fun savesTheFetchedBodyToTheFile() {
        val file = File(Files.createTempDirectory("res").toFile(), "r1.xml")
        // The stale text makes the test show that the file is replaced, not kept or appended to.
        file.writeText("stale content")

        // "<score/>" is 8 characters, matching the declared length of 8.
        val result = save(file, response("<score/>", 8))

        assertSame(file, result)
        assertEquals("<score/>", file.readText())
    }

    @Test
    fun aShortBodyDeletesTheFileAndFails() {
        val file = File(Files.createTempDirectory("res").toFile(), "r1.xml")

        // Only 3 of the 8 declared bytes arrive, so the save fails and the partial file is
        // removed.
        val error = runCatching { save(file, response("<sc", 8)) }.exceptionOrNull()

        assertEquals("Music Xml local File unreadable", error?.message)
        assertFalse(file.exists())
    }
}
