/*
 * The parts taken out of ConnectionTask.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 16-54 of the first commit's ConnectionTask.kt
            0 -> return (function as Function1<LayoutInflater, B0.a_2>).invoke((source as h.k_2).getLayoutInflater())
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
