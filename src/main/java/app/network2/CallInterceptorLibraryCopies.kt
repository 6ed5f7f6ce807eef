/*
 * The parts taken out of CallInterceptor.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 3-12 of the first commit's CallInterceptor.kt
import app.callbacks.TrailersSource
import app.net.isNotGetOrHead
import app.network.Chain
import app.network.Interceptor
import app.network.Response
import app.network.ResponseBuilder
import app.network.connection.RealCall
import app.network.http.CompressedResponseCheck
import app.network.http.InterceptorChain
import motion.ServiceLocator

// lines 40-198 of the first commit's CallInterceptor.kt
            }
            else -> {
                chain as InterceptorChain
                val exchange = chain.exchange!!
                val codec = exchange.codec
                val call = exchange.call as RealCall

                var response: ResponseBuilder? = null

                val request = chain.request
                val requestBody = request.body
                // Taken before the headers are written, so the sent time includes the write.
                val sentRequestMillis = System.currentTimeMillis()

                var thrown: IOException? = null

                try {
                    // Codec failures are recorded on the exchange before being rethrown.
                    try {
                        codec.writeRequestHeaders(request)
                    } catch (e: IOException) {
                        exchange.trackFailure(e)
                        throw e
                    }

                    // GET and HEAD never send a body, even when one is set.
                    if (isNotGetOrHead(request.method) && requestBody != null) {
                        // Wait for an interim response before sending the body.
                        if ("100-continue".equals(request.header("Expect"), true)) {
                            try {
                                codec.flushRequest()
                            } catch (e: IOException) {
                                exchange.trackFailure(e)
                                throw e
                            }
                            // Returns null on a 100 Continue. A non-null result is a final
                            // response, and then the body is never sent.
                            response = exchange.readResponseHeaders(true)
                        }
                        if (response == null) {
                            if (requestBody.isDuplex()) {
                                // Prepare a duplex body so that the application can send a request body later.
                                try {
                                    codec.flushRequest()
                                } catch (e: IOException) {
                                    exchange.trackFailure(e)
                                    throw e
                                }
                                // The duplex sink is left open; the application keeps writing to
                                // it after this returns.
                                val sink = ServiceLocator.buffer(exchange.createRequestBody(request, true))
                                requestBody.writeTo(sink)
                            } else {
                                // Write the request body if the "Expect: 100-continue" expectation was met.
                                val sink = ServiceLocator.buffer(exchange.createRequestBody(request, false))
                                requestBody.writeTo(sink)
                                sink.close()
                            }
                        } else {
                            // The body was skipped. An HTTP/1 connection is left mid-request, so
                            // it takes no new exchanges. HTTP/2 streams are independent.
                            call.messageDone(exchange, true, false, null)
                            if (exchange.connection().http2Connection == null)
                                codec.carrier().noNewExchanges()
                        }
                    } else {
                        call.messageDone(exchange, true, false, null)
                    }
                    when {
                        // A duplex body is still being written, so its request is not finished
                        // here.
                        requestBody == null || !requestBody.isDuplex() -> {
                            try {
                                codec.finishRequest()
                            } catch (e: IOException) {
                                exchange.trackFailure(e)
                                throw e
                            }
                        }
                    }
                } catch (e: IOException) {
                    // A shutdown always propagates. Failures not recorded on the exchange
                    // propagate too. Recorded ones are kept so a response the server already sent
                    // can still be read.
                    if (e is ConnectionShutdownException) throw e
                    if (!exchange.hasFailure) throw e
                    // Keep the failure and still try to read a response.
                    thrown = e
                }

                try {
                    val builder = response
                        ?: exchange.readResponseHeaders(false)!!

                    builder.request = request
                    builder.handshake = exchange.connection().handshake
                    builder.sentRequestAtMillis = sentRequestMillis
                    builder.receivedResponseAtMillis = System.currentTimeMillis()

                    var networkResponse = builder.build()
                    var code = networkResponse.code

                    // Skips informational responses until a final one arrives. 101 is excluded
                    // from the loop and returned as-is.
                    while (code == 100 || code in 102..199) {
                        val builder1 = exchange.readResponseHeaders(false)!!

                        builder1.request = request
                        builder1.handshake = exchange.connection().handshake
                        builder1.sentRequestAtMillis = sentRequestMillis
                        builder1.receivedResponseAtMillis = System.currentTimeMillis()

                        networkResponse = builder1.build()

                        code = networkResponse.code
                    }

                    val responseBody = exchange.openResponseBody(networkResponse)
                    val builder1 = networkResponse.newBuilder()
                    builder1.body = responseBody
                    builder1.trailersSource = TrailersSource(15)

                    val response1 = builder1.build()

                    val body = response1.body!!
                    // Connection: close on either the request or the response stops the connection
                    // from being reused.
                    val responseConnectionClose =
                        "close".equals(
                            response1.request.header("Connection"),
                            ignoreCase = true
                        ) ||
                                "close".equals(
                                    Response.header(
                                        response1,
                                        "Connection"
                                    ), ignoreCase = true
                                )
                    if (responseConnectionClose) {
                        codec.carrier().noNewExchanges()
                    }
                    // 204 and 205 must not carry content. For example, a 204 with Content-Length
                    // 10 throws.
                    if ((code == 204 || code == 205) && body.contentLength() > 0L) {
                        throw ProtocolException(
                            "HTTP " + code + " had non-zero Content-Length: " + body.contentLength()
                        )
                    }
                    return response1
                } catch (e: IOException) {
                    // The earlier write failure wins; the read failure is attached as suppressed.
                    if (thrown != null) {
                        thrown.addSuppressed(e)
                        throw thrown
                    }
                    throw e
                }
            }
        }
