/*
 * The parts taken out of NetworkUtils.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 29-92 of the first commit's NetworkUtils.kt
open class NetworkUtils :
    Q_2,
    S2.c_2,
    a2.d_2,
    T2.o_2,
    T6.a_2,
    androidx.datastore.core.c_2,
    Y0.e_2 {

     * Because next() always returns false, these element accessors are never meant to be reached.
    override fun e(): Long {
        throw NoSuchElementException()
    }

    override fun i(input: Y1.a_2?, buffer: r2.e_2, flags: Int): Int {
        buffer.b = 4
        return -4
    }

    override fun g(positionUs: Long): Int {
        return 0
    }

    override fun f() {}

    override fun next(): Boolean {
        return false
    }

    override fun c(): Long {
        throw NoSuchElementException()
    }

    override fun a(): Boolean {
        return true
    }

    override fun n(data: ByteArray?, value: Any?, digest: MessageDigest?) {}

    override fun b(
        mediaSourceEventListenerEventDispatcher: T2.l_2,
        timelineEventDispatcher: T2.i
    ): app.cache.A_2 {
        return T2.n_2(mediaSourceEventListenerEventDispatcher, timelineEventDispatcher)
    }

    override fun h(): app.cache.A_2 {
        return T2.n_2(T2.l_2.n, null)
    }

    override fun apply(it: Any?): Any? {
        val result = (it as zzji).zzM()
        return result
    }

     * The corruption is rethrown, so no replacement value is ever produced.
    override fun d(corruption: CorruptionException): Any? {
        throw corruption
    }

    override fun o(message: String) {
        val platform = N6.f_2.a
        N6.f_2.a.j(4, message, null)
    }

// lines 104-107 of the first commit's NetworkUtils.kt
    open fun isWrappedSequence(sequence: CharSequence?): Boolean {
        return sequence is P.d_2
    }


// lines 167-252 of the first commit's NetworkUtils.kt
        // Inserts the node into the watchdog queue, which is sorted by remaining time
        @JvmStatic
        fun scheduleTimeout(node: V6.e_2, timeoutNanos: Long, hasDeadline: Boolean) {
            val lock = V6.e_2.h
            if (V6.e_2.l == null) {
                V6.e_2.l = V6.e_2()
                val thread: Thread = V6.b_2("Okio Watchdog")
                thread.isDaemon = true
                thread.start()
            }
            val now = System.nanoTime()
            // With both a timeout and a deadline, the earlier wins: a 5 s timeout and a deadline 2
            // s away give g = now + 2 s.
            if (timeoutNanos != 0L && hasDeadline) {
                node.g = Math.min(timeoutNanos, node.c() - now) + now
            } else if (timeoutNanos != 0L) {
                node.g = timeoutNanos + now
            } else {
                // A zero timeout with no deadline must never be scheduled.
                if (!hasDeadline) {
                    throw AssertionError()
                }
                node.g = node.c()
            }
            // Remaining times are compared relative to now, not as absolute nanoTime values, so
            // the ordering holds even if nanoTime wraps.
            val remainingNanos = node.g - now
            var previous: V6.e_2 = V6.e_2.l!!
            var next: V6.e_2?
            while (true) {
                next = previous.f
                // Strict less-than places the node after any nodes with the same remaining time.
                if (next == null || remainingNanos < next.g - now) {
                    break
                }
                previous = next
            }
            node.f = next
            previous.f = node
            // Only a new front node needs to wake the watchdog, since its current wait may now be
            // too long.
            if (previous === V6.e_2.l) {
                V6.e_2.i.signal()
            }
        }

        @JvmStatic
        fun keepPath(path: V6.x_2): Boolean {
            val root = W6.f_2.e
            return !kotlin.text.w_2.f(path.b(), ".class", true)
        }

        // Returns the timed-out node, the head when idle long enough, or null after waiting
        @JvmStatic
        @Throws(InterruptedException::class)
        fun awaitTimeout(): V6.e_2? {
            val head: V6.e_2 = V6.e_2.l!!
            val node = head.f
            if (node == null) {
                val start = System.nanoTime()
                // With the queue empty, this waits up to j ms and returns the head only if the
                // queue is still empty after at least k ns.
                V6.e_2.i.await(V6.e_2.j, TimeUnit.MILLISECONDS)
                val currentHead: V6.e_2 = V6.e_2.l!!
                if (currentHead.f == null && System.nanoTime() - start >= V6.e_2.k) {
                    return V6.e_2.l
                }
                return null
            }
            val now = System.nanoTime()
            val waitNanos = node.g - now
            // If the node is not yet due, this returns null after waiting, so the caller loops and
            // looks at the queue again.
            if (waitNanos > 0L) {
                V6.e_2.i.await(waitNanos, TimeUnit.NANOSECONDS)
                return null
            }
            val currentHead: V6.e_2 = V6.e_2.l!!
            // The due node is unlinked from the front before being returned, so it is handed out
            // once.
            currentHead.f = node.f
            node.f = null
            node.e = 2
            return node
        }


// lines 279-437 of the first commit's NetworkUtils.kt
        // Decodes standard or URL-safe base64; returns null on invalid input
        @JvmStatic
        fun decodeBase64(s: String): ByteString? {
            val table = V6.a_2.a
            var limit = s.length
            // Trailing padding and whitespace are trimmed; "QQ==" leaves limit 2.
            while (limit > 0) {
                val c = s[limit - 1]
                if (c != '=' && c != '\n' && c != '\r' && c != ' ' && c != '\t') {
                    break
                }
                limit--
            }
            // This is an upper bound, and interior whitespace can shrink the output. For example,
            // limit 4 allows 3 bytes.
            val outLength = (limit * 6L / 8L).toInt()
            val out = ByteArray(outLength)
            var outCount = 0
            var inCount = 0
            var word = 0
            for (pos in 0 until limit) {
                var bits = s[pos].code
                // Maps A-Z to 0-25, a-z to 26-51 and digits to 52-61; + or - give 62 and / or _
                // give 63.
                if (bits in 65..90) {
                    bits -= 65
                } else if (bits in 97..122) {
                    bits -= 71
                } else if (bits in 48..57) {
                    bits += 4
                } else if (bits == 43 || bits == 45) {
                    bits = 62
                } else if (bits == 47 || bits == 95) {
                    bits = 63
                } else if (bits == 10 || bits == 13 || bits == 32 || bits == 9) {
                    continue
                } else {
                    return null
                }
                word = bits or (word shl 6)
                inCount++
                if (inCount % 4 == 0) {
                    out[outCount++] = (word shr 16).toByte()
                    out[outCount++] = (word shr 8).toByte()
                    out[outCount++] = word.toByte()
                }
            }
            // A single leftover symbol cannot form a byte, so the input is invalid. Two leftover
            // symbols give one byte and three give two; "QQ" decodes to 0x41.
            when (inCount % 4) {
                1 -> return null
                2 -> {
                    out[outCount++] = ((word shl 12) shr 16).toByte()
                }
                3 -> {
                    val shifted = word shl 6
                    out[outCount++] = (shifted shr 16).toByte()
                    out[outCount++] = (shifted shr 8).toByte()
                }
            }
            if (outCount == outLength) {
                return ByteString(out)
            }
            // The array is trimmed when whitespace inside the input produced fewer bytes than the
            // estimate.
            return ByteString(out.copyOf(outCount))
        }

        @JvmStatic
        fun decodeHex(s: String): ByteString {
            // An odd length throws. Otherwise the first character of each pair supplies the high
            // four bits.
            if (s.length % 2 != 0) {
                throw IllegalArgumentException("Unexpected hex string: " + s)
            }
            val byteCount = s.length / 2
            val bytes = ByteArray(byteCount)
            for (i in 0 until byteCount) {
                val pos = i * 2
                val high = W6.b_2.a(s[pos]) shl 4
                bytes[i] = (W6.b_2.a(s[pos + 1]) + high).toByte()
            }
            return ByteString(bytes)
        }

        @JvmStatic
        fun encodeUtf8(s: String): ByteString {
            val bytes = s.toByteArray(Charsets.UTF_8)
            val string = ByteString(bytes)
            string.b = s
            return string
        }

        // Looks for lib/<abi>/<name> in each APK, retrying the open and the lookup up to five times
        @JvmStatic
        fun findLibraryEntry(
            context: Context,
            abis: Array<String>,
            libraryFileName: String,
            logger: com.google.common.reflect.t_2
        ): Y1.a_2? {
            for (sourceDir in getSourceDirs(context)) {
                var file: ZipFile? = null
                var tries = 0
                // Opening each APK is tried up to five times; an APK that never opens is skipped.
                while (tries++ < 5) {
                    try {
                        file = ZipFile(File(sourceDir), 1)
                        break
                    } catch (e: IOException) {
                    }
                }
                if (file != null) {
                    var attempts = 0
                    // The first matching entry is returned with its zip still open inside the
                    // result; otherwise the zip is closed after five passes.
                    while (attempts++ < 5) {
                        for (abi in abis) {
                            val separatorChar = File.separatorChar
                            // Uses File.separatorChar, so abi "x86" and file "a.so" give
                            // lib/x86/a.so.
                            val entryName = "lib" + separatorChar + abi + separatorChar + libraryFileName
                            com.google.common.reflect.t_2.H(
                                "Looking for %s in APK %s...",
                                *arrayOf<Any?>(entryName, sourceDir)
                            )
                            val entry = file.getEntry(entryName)
                            if (entry != null) {
                                val result = Y1.a_2(0, false)
                                result.b = file
                                result.c = entry
                                return result
                            }
                        }
                    }
                    try {
                        file.close()
                    } catch (e: IOException) {
                    }
                }
            }
            return null
        }

        @JvmStatic
        fun toPath(s: String, normalize: Boolean): V6.x_2 {
            val empty = W6.c_2.a
            val buffer = V6.i()
            buffer.P(s)
            return W6.c_2.d(buffer, normalize)
        }

        @JvmStatic
        fun fileToPath(file: File): V6.x_2 {
            val separator = V6.x_2.b
            val s = file.toString()
            return toPath(s, false)
        }


// lines 467-474 of the first commit's NetworkUtils.kt
        @JvmStatic
        fun toByteString(bs: ByteArray): ByteString {
            val empty = ByteString.c
            val length = bs.size
            // The array is copied, so later changes to bs do not alter the returned ByteString.
            x1.h_2.c(bs.size, 0, length)
            return ByteString(bs.copyOfRange(0, length))
        }
