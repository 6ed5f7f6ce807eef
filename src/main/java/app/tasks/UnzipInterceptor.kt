/*
 * Unzips responses that CompressedResponseCheck flags, replacing the body with the contents of the
 * first file entry in the zip archive. A background Bolts task writes the raw body into a pipe
 * while the calling thread reads the other end through ZipInputStream, so writing and unzipping
 * happen at the same time. Responses that are not flagged, or that have no body, are returned
 * unchanged.
 */
package app.tasks

import bolts.Task
import app.course.CourseLoadTask
import app.course.ParseResultContinuation
import app.http.CompressedResponseCheck
import logging.AppLogger
import okhttp3.Interceptor
import okhttp3.Interceptor.Chain
import okhttp3.Response
import okhttp3.ResponseBody.Companion.asResponseBody
import okio.Buffer
import java.io.IOException
import java.io.InputStream
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

class UnzipInterceptor : Interceptor {
    override fun intercept(chain: Chain): Response {
        val response: Response = chain.proceed(chain.request())
        if (CompressedResponseCheck.isCompressed(response)) {
            response.body?.let {
                // copy the body into a pipe in the background while it is unzipped below
                val bodyInput: InputStream = it.byteStream()
                val output = PipedOutputStream()
                // The two ends of the pipe are used on different threads; reading here while the
                // background task writes keeps one thread from blocking itself.
                val zipInput: InputStream = PipedInputStream(output)
                // The task starts before any entry is read, so the pipe fills while the zip is
                // consumed.
                Task.call(CourseLoadTask(2, bodyInput, output), Task.BACKGROUND_EXECUTOR).continueWith(ParseResultContinuation(1))
                val entryInput = ZipInputStream(zipInput)
                try {
                    var entry: ZipEntry?
                    var found = false
                    // Directory entries are closed and skipped. The loop stops at the first file
                    // entry, so any later files in the archive are ignored.
                    while (true) {
                        entry = entryInput.nextEntry
                        if (entry == null) break
                        val name = entry.name
                        if (!entry.isDirectory) {
                            AppLogger.info("unzipping $name")
                            found = true
                            break
                        }
                        AppLogger.debug("skipping $name")
                        entryInput.closeEntry()
                    }
                    if (found) {
                        try {
                            // The whole entry is read into memory, so the new body has a known
                            // length.
                            val buffer = entryInput.readBytes()
                            return response.newBuilder()
                                .apply {
                                    // Content-Encoding and Content-Length describe the zipped
                                    // body, so they are dropped. The new body carries its own
                                    // length; for example, a 4096-byte entry gives a content
                                    // length of 4096.
                                    removeHeader("Content-Encoding")
                                    removeHeader("Content-Length")
                                    // The original content type is kept for the unzipped body.
                                    val contentType = it.contentType()
                                    val source = Buffer()
                                    source.write(buffer, 0, buffer.size)
                                    body(source.asResponseBody(contentType, buffer.size.toLong()))
                                }
                                .build()
                        } catch (e: Exception) {
                            AppLogger.error(e)
                            throw IOException("unzip failed", e)
                        }
                    } else {
                        // An archive that is empty or holds only directories fails the call with
                        // an IOException.
                        throw IOException("no file entry in archive")
                    }
                } finally {
                    // Closing the zip stream also closes the read end of the pipe, on every path,
                    // including thrown errors.
                    entryInput.close()
                }
            }
        }

        return response
    }
}
