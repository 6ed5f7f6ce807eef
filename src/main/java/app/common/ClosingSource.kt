/*
 * Wraps source and forwards each read and close to it, using closed so that its one-time follow-up
 * runs at most once. A read that throws IOException calls timeout.a(), end of input closes
 * segment, and close() calls timeout.a() unless the static check on this object returns true.
 */
package app.common

import V6.E_2
import V6.G_2
import V6.z_2
import java.io.IOException

class ClosingSource(
    val source: V6.k_2,
    val timeout: D6.g_2,
    val segment: z_2,
) : E_2, AutoCloseable {
    var closed = false

    override fun c(): G_2 {
        return source.c()
    }

    @Throws(IOException::class)
    override fun close() {
        if (!closed && !E6.e_2.c(this)) {
            closed = true
            timeout.a()
        }
        // source is closed on every call, even when closed was already set.
        source.close()
    }

    @Throws(IOException::class)
    override fun l(sink: V6.i, byteCount: Long): Long {
        val read: Long
        try {
            read = source.l(sink, byteCount)
        } catch (ioe: IOException) {
            // Callback before propagating.
            if (!closed) {
                closed = true
                timeout.a()
            }
            throw ioe
        }
        val segment = segment
        // -1 marks end of input and is passed back to the caller each time, but segment is closed
        // only on the first such read.
        if (read == -1L) {
            if (!closed) {
                closed = true
                segment.close()
            }
            return -1L
        }
        sink.f(segment.b, sink.b - read, read)
        segment.a()
        return read
    }
}
