package app.net

import bolts.Task
import bolts.TaskCompletionSource
import D6.D_2
import D6.F_2
import D6.G_2
import D6.Headers
import D6.MediaType
import D6.RequestBody
import D6.j_2
import H6.AsyncCall
import H6.RealCall
import M1.I_2
import N.d_2
import N0.AppHolder
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.media.session.b_2
import b3.g_2
import java.util.ArrayDeque
import java.util.Locale
import kotlin.reflect.KClass
import n0.K_2
import n0.M
import o.M0_2
import x1.l_2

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

public inline fun Array<Any?>.sliceToString(start: Int, count: Int, self: kotlin.collections.h_2<*>): String {
    // The capacity is only an estimate (count 4 gives 14); the builder grows if elements are
    // longer.
    val b: StringBuilder = StringBuilder((count * 3 + 2))
    b.append("[")

    for (i in 0..<count) {
        if (i > 0) {
            b.append(", ")
        }

        val this_ = this
        val i2 = start + i
        val element = this_[i2]
        // An identity check lets a collection that contains itself print a marker instead of
        // recursing into its own toString.
        if (element === self) {
            b.append("(this Collection)")
        } else {
            b.append(element)
        }
    }
    val append = b.append("]")
    return append.toString()
}

public inline fun Bundle.hasKey(key: String): Boolean {
    return containsKey(key)
}

/**
 * Convert `this` [String] into a [MediaType] each invocation.
 *
 * @throws IllegalArgumentException if the given string is invalid.
 */
@Throws(IllegalArgumentException::class)
fun String.toMediaType(): MediaType {
    val typeSubtype = MediaType.TYPE_SUBTYPE.matchAt(this, 0)
        ?: throw IllegalArgumentException("No subtype found for: \"$this\"")
    val type = typeSubtype.groupValues[1].lowercase(Locale.ROOT)
    val subtype = typeSubtype.groupValues[2].lowercase(Locale.ROOT)

    val parameterNamesAndValues = mutableListOf<String>()
    var index = typeSubtype.range.last + 1
    // Each parameter must match directly at index, so any unmatched text between parameters
    // throws.
    parameter@ while (index < length) {
        val parameter = MediaType.PARAMETER.matchAt(this, index)
                ?: throw IllegalArgumentException(
                    "Parameter is not formatted correctly: \"${substring(index)}\" for: \"$this\"")
        val name = parameter.groups[1]?.value
        if (name == null) {
            index = parameter.range.last + 1
            continue
        }

        val token = parameter.groups[2]?.value
        val value = when {
            token == null -> {
                // No plain token: the value is taken from the third group.
                parameter.groups[3]!!.value
            }
            // "length > 2" means a bare "''" is kept literally, while "'a'" becomes "a".
            token.startsWith('\'') && token.endsWith('\'') && token.length > 2 -> {
                // Single-quoted token: strip the quotes.
                token.substring(1, token.length - 1)
            }
            else -> token
        }

        parameterNamesAndValues += name
        parameterNamesAndValues += value

        index = parameter.range.last + 1
    }

    // Names and values alternate in the array, e.g. [charset, utf-8]; names keep their original
    // case.
    return MediaType(this, type, subtype, parameterNamesAndValues.toTypedArray())
}

/**
 * Enqueues a GET request. Bit 2 of [defaults] drops [headers], bit 4 clears [forceNetwork].
 */
public fun D_2.enqueueGet(url: String, headers: Headers?, forceNetwork: Boolean, defaults: Int): Task<Any?> {
    val requestHeaders = if ((defaults and 2) != 0) null else headers
    val noCache = if ((defaults and 4) != 0) false else forceNetwork
    // Passing 12 sets the 4 and 8 flags, so enqueueRequest sends GET with no body; flag 0x10 stays
    // clear, so noCache is kept as given.
    return enqueueRequest(url, requestHeaders, null, noCache, 12)
}

public inline fun Context.getDrawable(resId: Int): Drawable? {
    return M0_2.d().f(this, resId)
}

public fun Bundle.getRequiredInt(key: String): Int {
    val value = getInt(key, Int.MIN_VALUE)
    // MIN_VALUE may be stored on purpose; a second lookup with another default tells a missing key apart.
    if (value == Int.MIN_VALUE && getInt(key, Int.MAX_VALUE) == Int.MAX_VALUE) {
        b_2.n(key)
    }
    return value
}

public inline fun getNavigatorName(navigatorClass: Class<*>): String {
    val names = M.b
    var name: String? = names[navigatorClass]
    // Names are cached per class, so the annotation is read once for each class.
    if (name == null) {
        val annotation = navigatorClass.getAnnotation(K_2::class.java)
        name = annotation?.value
        // An empty annotation value is rejected like a missing one.
        if (name == null || name.length <= 0) {
            throw IllegalArgumentException(
                "No @Navigator.Name annotation found for " + navigatorClass.simpleName
            )
        }
        names[navigatorClass] = name
    }
    return name
}

public inline fun Bundle.getRequiredBundle(key: String): Bundle {
    return getBundle(key)
        ?: b_2.n(key)
}

public inline fun Bundle.getRequiredParcelableList(key: String): ArrayList<Bundle> {
    val parcelableClass: KClass<Bundle> = Bundle::class
    val javaClass = parcelableClass.java
    val value: ArrayList<Bundle>? = if (Build.VERSION.SDK_INT >= 34) d_2.a(this, key, javaClass) else getParcelableArrayList<Bundle>(key)
    return value ?: b_2.n(key)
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

public inline fun g_2?.collectInto(
    updatedDependenciesFiltered: Array<String>?,
    updatedDependenciesAll: Map<String, g_2?>,
): g_2? {
    // A null receiver with one dependency returns that mapped value itself, possibly null; with
    // several, a new g_2 collects them all.
    return when {
        this == null -> {
            when {
                updatedDependenciesFiltered.isNullOrEmpty() -> null
                updatedDependenciesFiltered.size == 1 -> updatedDependenciesAll[updatedDependenciesFiltered[0]]
                updatedDependenciesFiltered.size > 1 -> {
                    g_2().apply {
                        for (updatedDep in updatedDependenciesFiltered) {
                            a(updatedDependenciesAll[updatedDep])
                        }
                    }
                }
                else -> this
            }
        }
        // A non-null receiver is changed in place and returned.
        !updatedDependenciesFiltered.isNullOrEmpty() && updatedDependenciesFiltered.size == 1 -> {
            apply { a(updatedDependenciesAll[updatedDependenciesFiltered[0]]) }
        }
        !updatedDependenciesFiltered.isNullOrEmpty() && updatedDependenciesFiltered.size > 1 -> {
            apply {
                for (updatedDep in updatedDependenciesFiltered) {
                    a(updatedDependenciesAll[updatedDep])
                }
            }
        }
        else -> this
    }
}

/**
 * Enqueues a request and returns the task completed by its callback.
 * Bit 4 of [defaults] sends GET instead of POST, bit 8 drops the body, bit 16 clears [disableCache].
 */
public fun D_2.enqueueRequest(
    url: String,
    parameters: Headers?,
    includeQueryParams: RequestBody?,
    disableCache: Boolean,
    defaults: Int,
): Task<Any?> {
    // A null method falls back to "GET" when the builder is given the method below.
    val queryMethod: String? = if ((defaults and 4) != 0) null else "POST"
    val body = if ((defaults and 8) != 0) null else includeQueryParams
    val noCache = if ((defaults and 0x10) != 0) false else disableCache

    val requestBuilder = F_2(0)
    if (noCache) {
        val value = j_2.o.toString()
        // If j_2.o renders as an empty string, the Cache-Control header is removed instead of
        // being set to an empty value.
        if (value.length == 0) {
            requestBuilder.j("Cache-Control")
        } else {
            requestBuilder.e("Cache-Control", value)
        }
    }

    if (parameters != null) {
        requestBuilder.f(parameters)
    }
    requestBuilder.l(url)
    requestBuilder.g(queryMethod ?: "GET", body)
    val request = G_2(requestBuilder)

    val response = TaskCompletionSource<Any?>()

    val call = RealCall(this, request)
    val callback = AppHolder(response, 8)
    // The compareAndSet lets each call be enqueued once; a second attempt on the same call throws.
    if (!call.e.compareAndSet(false, true)) {
        throw IllegalStateException("Already Executed")
    }
    call.i = N6.f_2.a.h()

    val dispatcher = this.a
    val asyncCall = AsyncCall(call, callback)
    synchronized(dispatcher) {
        @Suppress("UNCHECKED_CAST")
        (dispatcher.b as ArrayDeque<AsyncCall>).add(asyncCall)
        // Calls to the same host share one per-host counter.
        val existing = dispatcher.D(request.a.d)
        if (existing != null) {
            asyncCall.b = existing.b
        }
    }
    dispatcher.U()
    return response.task
}

fun recordAttributes(ud: HashMap<String, String>) {
    if (R1.a_2.b(x1.m_2::class.java)) {
        return
    }

    try {
        val store = x1.m_2.a
        if (!x1.m_2.c.get()) {
            store.b()
        }

        for ((key, value) in ud.entries) {
            // Before hashing, the value is trimmed of spaces and control characters (everything up
            // to ' ').
            val hashedValue = I_2.R(store.c(key, value.trim { it <= ' ' }))

            if (x1.m_2.e.containsKey(key)) {
                val currentListing = x1.m_2.e[key]
                // Listings are comma-separated; a null listing gives an empty array, so the hashed
                // value is stored alone.
                val pieces = currentListing?.split(",".toRegex())?.toTypedArray() ?: arrayOf()
                val setOf: MutableSet<String> = pieces.toMutableSet()
                if (setOf.contains(hashedValue)) {
                    return
                }

                val appended = StringBuilder()

                // Keeps at most five values per key, dropping the oldest.
                when {
                    pieces.isEmpty() -> appended.append(hashedValue)
                    // Worked example: the listing "a,b,c,d,e" plus f becomes "b,c,d,e,f"; fewer
                    // than five pieces just get ",f" appended.
                    pieces.size < 5 -> appended.append(currentListing).append(",").append(hashedValue)
                    else -> {
                        val valueToRemove = pieces[0]
                        for (i in 1..<5) {
                            appended.append(pieces[i]).append(",")
                        }
                        appended.append(hashedValue)
                        setOf.remove(valueToRemove)
                    }
                }

                x1.m_2.e[key] = appended.toString()

            } else {
                x1.m_2.e[key] = hashedValue
            }
        }

        val serialized = I_2.G(x1.m_2.e)
        if (R1.a_2.b(store)) {
            return
        }

        // A failure submitting the write is reported against store, not the class, and stops
        // nothing else.
        try {
            w1.n_2.c().execute(l_2(serialized, 0))
        } catch (th2: Throwable) {
            R1.a_2.a(store, th2)
        }
    }
    catch (th: Throwable) {
        // Any other failure is reported through R1.a_2.a and never propagates to the caller.
        R1.a_2.a(x1.m_2::class.java, th)
    }
}
