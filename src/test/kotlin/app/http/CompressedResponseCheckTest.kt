package app.http

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The course's unzip interceptor unzips only zip archives: known by the zip signature even when
 * served as a plain octet stream, the check leaves the body whole for the reader, and the interceptor hands on
 * the archive's first file.
 */
class CompressedResponseCheckTest {

    private fun response(bytes: ByteArray, type: String) = Response.Builder()
        .request(Request.Builder().url("http://127.0.0.1/course").build())
        .protocol(Protocol.HTTP_1_1).code(200).message("OK")
        .body(bytes.toResponseBody(type.toMediaType()))
        .build()

    @Test
    fun aZipSignatureCountsAndTheBodyStaysWhole() {
        val zip = byteArrayOf(0x50, 0x4b, 3, 4, 20, 0)
        val response = response(zip, "application/octet-stream")

        assertTrue(CompressedResponseCheck.isCompressed(response))
        assertArrayEquals(zip, response.body!!.bytes())
    }

    @Test
    fun aFlatbufferIsNotCompressed() {
        assertFalse(CompressedResponseCheck.isCompressed(response(byteArrayOf(12, 0, 0, 0, 8, 0), "application/octet-stream")))
    }

    @Test(timeout = 10_000)
    fun theInterceptorHandsOnTheZipsFirstFile() {
        val course = byteArrayOf(12, 0, 0, 0, 8, 0, 1, 2)
        val zip = java.io.ByteArrayOutputStream().also { bytes ->
            java.util.zip.ZipOutputStream(bytes).use { it.putNextEntry(java.util.zip.ZipEntry("course.bin")); it.write(course) }
        }.toByteArray()
        val client = okhttp3.OkHttpClient.Builder()
            .addInterceptor(app.tasks.UnzipInterceptor())
            .addInterceptor { chain -> response(zip, "application/zip").newBuilder().request(chain.request()).build() }
            .build()
        val body = client.newCall(Request.Builder().url("http://127.0.0.1/course").build()).execute().body!!.bytes()
        assertArrayEquals(course, body)
    }
}
