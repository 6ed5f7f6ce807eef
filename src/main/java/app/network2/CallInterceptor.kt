package app.network2

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Interceptor.Chain
import okhttp3.Response
import okhttp3.internal.http.promisesBody

/**
 * Interceptor that marks responses that carry a body for revalidation (kind 0, the one the app
 * builds; OkHttp's own call-server interceptor, the other kind of the first commit, is the library's).
 */
class CallInterceptor constructor(private val kind: Int) : Interceptor {
    /**
     * Rewrites caching headers on the response.
     */
    @Throws(IOException::class)
    override fun intercept(chain: Chain): Response {
                val response = chain.proceed(chain.request())
                // Only responses that promise a non-null body get Cache-Control replaced, so a
                // cache must revalidate them (max-age=0) before reuse.
                if (response.promisesBody() && response.body != null) {
                    val networkResponse = response.newBuilder()
                    networkResponse.header("Cache-Control", "max-age=0,must-revalidate")
                    return networkResponse.build()
                }
                return response
    }
}
