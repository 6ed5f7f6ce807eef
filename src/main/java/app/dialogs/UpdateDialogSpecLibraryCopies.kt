/*
 * The parts taken out of UpdateDialogSpec.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 6-9 of the first commit's UpdateDialogSpec.kt
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Trace

// lines 14-17 of the first commit's UpdateDialogSpec.kt
import app.image.ImageRequest
import app.monitor.ModernMonitor
import app.supply.ValueSupplier
import app.tracing.Tracing

// lines 34-58 of the first commit's UpdateDialogSpec.kt
    companion object {
        /**
         * Volatile so a thread passing the unlocked null check sees a fully constructed instance.
         */
        @JvmField @Volatile var instance: UpdateDialogSpec? = null

        @JvmStatic
        fun getInstance(context: Context): UpdateDialogSpec {
            if (instance == null) {
                synchronized(UpdateDialogSpec::class.java) {
                    if (instance == null) {
                        // The application context is stored so the singleton never keeps an
                        // Activity alive.
                        instance = UpdateDialogSpec(context.applicationContext)
                    }
                }
            }
            return instance!!
        }
    }

    constructor(kind: Int) {
        this.kind = kind
    }


// lines 66-117 of the first commit's UpdateDialogSpec.kt
    constructor() {
        kind = 5
        // Weakly held requests can be garbage collected, while secondary keeps strong references
        // until they are removed.
        primary = Collections.newSetFromMap(WeakHashMap<ImageRequest, Boolean>())
        secondary = HashSet<ImageRequest>()
    }

    constructor(context: Context, handler: Handler, listener: B_2) {
        kind = 2
        primary = context.applicationContext
        secondary = com.google.android.exoplayer2.a_2(this, handler, listener)
    }

    constructor(context: Context) {
        kind = 0
        secondary = HashSet<Any>()
        val contextAction = ContextAction(context, 7)
        val lazyValue = LazyValue(contextAction)
        val listener = ChangeListener(this)
        primary = if (Build.VERSION.SDK_INT >= 24) ModernMonitor(lazyValue, listener) else LegacyMonitor(context, lazyValue, listener)
    }

    constructor(owner: com.bumptech.glide.b_2, entries: ArrayList<*>, extra: com.bumptech.glide.d_2?) {
        kind = 1
        primary = owner
        secondary = entries
    }

    override fun isAutoDismiss(): Boolean {
        return false
    }

    @Suppress("UNCHECKED_CAST")
    fun clearAndRemove(request: ImageRequest?): Boolean {
        var isOwned = true
        if (request == null) {
            return true
        }
        // The weak-set removal is done first, so the short-circuiting check below cannot skip it.
        // A request found in neither set is not cleared and false is returned, while null returns
        // true.
        val removed = (primary as MutableSet<ImageRequest>).remove(request)
        if (!(secondary as HashSet<ImageRequest>).remove(request) && !removed) {
            isOwned = false
        }
        if (isOwned) {
            request.clear()
        }
        return isOwned
    }


// lines 129-155 of the first commit's UpdateDialogSpec.kt
    fun unregister() {
        // Here clear marks the receiver as registered. Resetting it lets repeated calls unregister
        // only once, since unregistering twice throws.
        if (clear) {
            (primary as Context).unregisterReceiver(secondary as com.google.android.exoplayer2.a_2)
            clear = false
        }
    }

    override fun get(): Any {
        // Here clear is a re-entry flag, so a nested get during the build fails fast. The finally
        // block resets it even when the build throws, so later calls still work.
        if (clear) {
            throw IllegalStateException("Recursive Registry initialization! In your AppGlideModule and LibraryGlideModules, Make sure you're using the provided Registry rather calling glide.getRegistry()!")
        }
        Tracing.beginSection("Glide registry")
        clear = true
        try {
            return com.bumptech.glide.d_2.c(primary as com.bumptech.glide.b_2, secondary as ArrayList<*>)
        } finally {
            clear = false
            // Closes the trace section opened above, on both the normal and the exception path.
            Trace.endSection()
        }
    }

    override fun hasCloseButton(): Boolean {

// lines 229-236 of the first commit's UpdateDialogSpec.kt
    override fun toString(): String {
        return when (kind) {
            // For kind 5, clear is reported as the paused state, and the count covers only the
            // weak set.
            5 -> super.toString() + "{numRequests=" + (primary as Set<*>).size + ", isPaused=" + clear + "}"
            else -> super.toString()
        }
    }
