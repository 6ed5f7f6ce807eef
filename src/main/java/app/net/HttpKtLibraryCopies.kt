/*
 * The parts taken out of HttpKt.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 3-18 of the first commit's HttpKt.kt
import C0.m_2
import C0.n_2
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

// lines 44-69 of the first commit's HttpKt.kt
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


// lines 74-178 of the first commit's HttpKt.kt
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
public fun D_2.enqueueGet(url: String, headers: Headers?, forceNetwork: Boolean, defaults: Int): m_2 {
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


// lines 208-243 of the first commit's HttpKt.kt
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


// lines 273-285 of the first commit's HttpKt.kt
        requestBuilder.f(parameters)
    }
    requestBuilder.l(url)
    requestBuilder.g(queryMethod ?: "GET", body)
    val request = G_2(requestBuilder)

    val response = n_2()

    val call = RealCall(this, request)
    val callback = AppHolder(response, 8)
    // The compareAndSet lets each call be enqueued once; a second attempt on the same call throws.
    if (!call.e.compareAndSet(false, true)) {
        throw IllegalStateException("Already Executed")

// lines 289-318 of the first commit's HttpKt.kt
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
    return response.a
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

// lines 320-352 of the first commit's HttpKt.kt
            if (x1.m_2.e.containsKey(key)) {
                val currentListing = x1.m_2.e[key]
                // Listings are comma-separated; a null listing gives an empty array, so the hashed
                // value is stored alone.
                val pieces = currentListing?.split(",".toRegex())?.toTypedArray() ?: arrayOf()
                val setOf: MutableSet<String> = pieces.toMutableSet()
                if (setOf.contains(hashedValue)) {
                    continue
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

// lines 359-371 of the first commit's HttpKt.kt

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
