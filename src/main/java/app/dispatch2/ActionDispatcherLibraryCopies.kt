/*
 * The parts taken out of ActionDispatcher.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 35-40 of the first commit's ActionDispatcher.kt
import kotlin.jvm.internal.Ref
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNames
import kotlinx.serialization.json.internal.JsonException

// lines 45-49 of the first commit's ActionDispatcher.kt
import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Http2Connection
import okhttp3.internal.http2.Http2Stream
import okhttp3.internal.http2.Settings
import okhttp3.internal.platform.Platform

// lines 120-222 of the first commit's ActionDispatcher.kt
            2 -> {
                // Branch 2 hands a newly opened stream to the connection's listener. If the
                // listener throws an IOException, the failure is logged through the platform with
                // the connection's name, and that one stream is closed with PROTOCOL_ERROR instead
                // of the whole connection.
                val source = target as Http2Connection
                val stream = argument as Http2Stream
                try {
                    source.listener.onStream(stream)
                } catch (iOException: IOException) {
                    val platform = Platform.get()
                    val connectionName = source.connectionName
                    val joined = "Http2Connection.Listener failure for $connectionName"
                    platform.j(4, joined, iOException)
                    // A failure while closing the stream is swallowed, so a listener error never
                    // escapes this branch.
                    try {
                        val httpErrorCode = ErrorCode.PROTOCOL_ERROR
                        stream.close(httpErrorCode, iOException)
                    } catch (ignored: IOException) {
                        // Ignore
                    }
                }
                Unit
            }
            /**
             * Branch 3 adopts settings sent by the peer. It merges them into the current peer
             * settings, queues a listener notification, acknowledges them on the writer, and then
             * shifts each open stream's write window by the change in initial window size.
             */
            3 -> {
                val connectionTask = target as ConnectionTask
                val http2Settings = argument as Settings
                val ref_httpSettings = Ref.ObjectRef<Settings>()
                val source = connectionTask.source as Http2Connection
                var delta = 0L
                var streamsToUpdate: Array<Http2Stream>? = null
                val writer = source.writer
                // The writer's lock is taken before the connection's lock and held across both the
                // settings update and the acknowledgement. Any other code that locks the writer
                // cannot write between those two steps.
                synchronized(writer) {
                    synchronized(source) {
                        // Merge the new settings into the current peer settings
                        val peerSettings = source.peerSettings
                        val http2Settings2 = Settings()
                        // The current peer settings are copied first, and the incoming ones are
                        // merged over them. Values the peer sent replace the old ones, and the
                        // rest carry over unchanged.
                        http2Settings2.merge(peerSettings)
                        http2Settings2.merge(http2Settings)
                        ref_httpSettings.element = http2Settings2
                        // For example, if the old initial window is 65535 and the new one is
                        // 131070, delta is 65535. If the new one is smaller, delta is negative.
                        delta = http2Settings2.initialWindowSize.toLong() - peerSettings.initialWindowSize
                        // Streams are copied into an array only when there is a window change to
                        // apply. The copy is taken under the connection lock, so the loop below
                        // can run after the lock is released.
                        if (delta != 0L && !source.streams.isEmpty()) {
                            streamsToUpdate = source.streams.values.toTypedArray()
                        }
                        val settings = ref_httpSettings.element
                        source.peerSettings = settings
                        val settingsQueue = source.settingsListenerQueue
                        val connectionName = source.connectionName
                        val sb = StringBuilder()
                        sb.append(connectionName)
                        sb.append(" onSettings")
                        val string = sb.toString()
                        // The listener call is deferred to the settings queue as branch 4, in a
                        // task named after the connection plus " onSettings". It receives the Ref,
                        // so it sees the merged settings.
                        QueueScheduler.execute(settingsQueue, string, ActionDispatcher(4, source, ref_httpSettings))
                    }
                    try {
                        val writer2 = source.writer
                        val settings2 = ref_httpSettings.element
                        writer2.applyAndAckSettings(settings2)
                    } catch (iOException: IOException) {
                        val httpErrorCode = ErrorCode.PROTOCOL_ERROR
                        source.close(httpErrorCode, httpErrorCode, iOException)
                    }
                }
                val streams = streamsToUpdate
                if (streams != null) {
                    val len = streams.size
                    for (i in 0 until len) {
                        val element = streams[i]
                        // Each stream is adjusted under its own lock, outside the writer and
                        // connection locks. Waiting writers are woken only when the window grows,
                        // since a shrinking window cannot unblock them.
                        synchronized(element) {
                            // Grow the stream's write window and wake up waiting writers
                            element.writeBytesMaximum += delta
                            if (delta > 0L) {
                                (element as java.lang.Object).notifyAll()
                            }
                        }
                    }
                }
                Unit
            }
            /**
             * Branch 4 runs on the settings queue and passes the merged settings from branch 3 to
             * the connection's listener.
             */
            4 -> {
                val source = target as Http2Connection
                val ref_httpSettings = argument as Ref.ObjectRef<Settings>
                val listener = source.listener
                listener.onSettings(source, ref_httpSettings.element)
                Unit
            }

// lines 370-415 of the first commit's ActionDispatcher.kt
            13 -> {
                // Branch 13 maps every alternative JSON name of the descriptor's elements to that
                // element's index.
                val map = LinkedHashMap<String, Int>()
                val json = argument as Json
                val ds = target as SerialDescriptor
                kotlinx.serialization.json.internal.i.m(ds, json)
                val elsCount = ds.elementsCount
                for (i in 0 until elsCount) {
                    val annotations = ds.getElementAnnotations(i)
                    val iter = annotations.iterator()
                    // The sequence stays null when the element has no JsonNames annotation.
                    var seq: Sequence<JsonNames>? = null
                    for (elem in iter) {
                        if (elem is JsonNames) {
                            if (seq == null) {
                                seq = arrayOf<JsonNames>().asSequence()
                            }
                            seq = (seq as Sequence<JsonNames>) + elem
                        }
                    }
                    // singleOrNull gives null when there are two or more JsonNames annotations, so
                    // such an element contributes no alternative names.
                    val annotation = seq?.singleOrNull { true }
                    val sequence = annotation?.names
                    if (sequence != null) {
                        val namEnu = sequence.iterator()
                        while (namEnu.hasNext()) {
                            val alternativeName = namEnu.next()
                            val hasAnnotation = (ds.kind == SerialKind.ENUM)
                            val type = if (hasAnnotation) "enum value" else "property"
                            // A name already claimed by another element, or listed twice for the
                            // same element, throws. For example, if elements a (index 0) and b
                            // (index 1) both list "x", the check at b reports that 'x' for
                            // property b is already one of the names for property a.
                            if (map.containsKey(alternativeName)) {
                                val entryName2 = ds.getElementName(i)
                                val entryName = ds.getElementName(map.getValue(alternativeName))

                                throw JsonException(("The suggested name '" + alternativeName + "' for " + type + " " + entryName2 + " is already one of the names for " + type + " " + entryName + " in " + ds))
                            }
                            map.put(alternativeName, i)
                        }
                    }
                }
                // When no element has alternative names, an empty map is returned instead of the
                // mutable one that was built.
                if (map.isEmpty()) emptyMap<String, Int>() else map
            }
