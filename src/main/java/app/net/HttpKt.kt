package app.net

import bolts.Task
import bolts.TaskCompletionSource
import android.net.Uri
import android.os.Bundle
import java.io.IOException
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

public inline fun Array<Any?>.sliceMatches(start: Int, count: Int, ot: MutableList<*>): Boolean {
    // Different sizes mean no match, and this check also keeps ot[i] within bounds.
    if (count != ot.size) return false

    for (i in 0..<count) {
        val this_ = this
        val i2 = start + i
        if (this_[i2] != ot[i]) return false
    }
    return true
}

public inline fun Bundle.hasKey(key: String): Boolean {
    return containsKey(key)
}

public inline fun isMutatingMethod(method: String): Boolean {
    return method == "POST" || method == "PATCH" || method == "PUT" || method == "DELETE" || method == "MOVE"
}

public val Uri?.isMediaStoreUri: Boolean
    get() = this != null && scheme == "content" && authority == "media"

public inline fun Bundle.hasNullValue(key: String): Boolean {
    // get alone returns null both for an absent key and for a stored null; checking hasKey first
    // tells them apart.
    return hasKey(key) && get(key) == null
}

public fun isNotGetOrHead(method: String): Boolean {
    // Comparison is case-sensitive, so "get" counts as neither GET nor HEAD.
    return method != "GET" && method != "HEAD"
}

/**
 * end is exclusive; start >= end clears nothing.
 */
public inline fun Array<Any?>.clearRange(start: Int, end: Int) {
    var i = start
    while (i < end) {
        this[i] = null
        i += 1
    }
}

/**
 * Enqueues a request and returns the task completed by its callback with the [Response].
 * With a body ([includeQueryParams]) the request is a POST, else a GET; [disableCache] forces the
 * network.
 */
public fun OkHttpClient.fetch(
    url: String,
    parameters: Headers? = null,
    includeQueryParams: RequestBody? = null,
    disableCache: Boolean = false,
): Task<Any?> {
    // A null method falls back to "GET" when the builder is given the method below.
    val queryMethod: String? = if (includeQueryParams == null) null else "POST"
    val body = includeQueryParams
    val noCache = disableCache

    val requestBuilder = Request.Builder()
    // The caller's headers go first, since headers() replaces every header set before it.
    if (parameters != null) {
        requestBuilder.headers(parameters)
    }

    if (noCache) {
        val value = CacheControl.FORCE_NETWORK.toString()
        // If the cache control renders as an empty string, the Cache-Control header is removed
        // instead of being set to an empty value.
        if (value.length == 0) {
            requestBuilder.removeHeader("Cache-Control")
        } else {
            requestBuilder.header("Cache-Control", value)
        }
    }

    requestBuilder.url(url)
    requestBuilder.method(queryMethod ?: "GET", body)
    val request = requestBuilder.build()

    val response = TaskCompletionSource<Any?>()

    val call = newCall(request)
    // Each call is enqueued once; the dispatcher runs it and the callback completes the task.
    call.enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            response.trySetError(e)
        }

        override fun onResponse(call: Call, response2: Response) {
            response.trySetResult(response2)
        }
    })
    return response.task
}
