package app.dispatch

import android.view.LayoutInflater
import java.io.IOException
import okhttp3.internal.http2.ErrorCode

/**
 * The constructors fix kind to match the argument types. Kind 0 inflates through the host's layout
 * inflater, and kind 1 runs the frame-reading loop.
 */
class ConnectionTask private constructor(val kind: Int, val function: Any?, val source: Any?) : Function0<Any?> {
    constructor(source: h.k_2, function: Function1<*, *>) : this(0, function, source)
    constructor(source: K6.o_2, reader: K6.s_2) : this(1, reader, source)
    override fun invoke(): Any? {
        when (kind) {
            0 -> return (function as Function1<LayoutInflater, androidx.viewbinding.ViewBinding>).invoke((source as h.k_2).getLayoutInflater())
            else -> {
                val connection: K6.o_2 = source as K6.o_2
                val reader = function as K6.s_2
                // These defaults stay INTERNAL_ERROR if something other than an IOException leaves
                // the loop.
                var connectionErrorCode: ErrorCode = ErrorCode.INTERNAL_ERROR
                var streamErrorCode: ErrorCode = connectionErrorCode
                var errorException: IOException? = null

                try {
                    // The first read must return the SETTINGS preface. Without it, the connection
                    // fails as a protocol error.
                    if (!reader.a(true, this)) {
                        throw IOException("Required SETTINGS preface not received")
                    }

                    // Read frames until the reader reports the end of the stream
                    while (reader.a(false, this)) {
                    }

                    // A clean end of input closes the connection with NO_ERROR and cancels the
                    // remaining streams.
                    connectionErrorCode = ErrorCode.NO_ERROR
                    streamErrorCode = ErrorCode.CANCEL
                }

                catch (e: IOException) {
                errorException = e
                streamErrorCode = ErrorCode.PROTOCOL_ERROR
                connectionErrorCode = streamErrorCode
                } finally {
                    // This runs on every path, so the connection always receives the final codes
                    // and any exception.
                    connection.a(connectionErrorCode, streamErrorCode, errorException)

                    E6.c_2.b(reader)
                }
            }
        }
        return Unit
    }
}
