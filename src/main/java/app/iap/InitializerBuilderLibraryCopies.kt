/*
 * The parts taken out of InitializerBuilder.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 26-34 of the first commit's InitializerBuilder.kt
    constructor() : this(1, linkedMapOf())

    fun register(clazz: KClass<*>, initializer: (Any?) -> Any?) {
        // A class may be registered only once; a second attempt throws and leaves the first entry
        // in place.
        if (clazz in initializers) throw IllegalArgumentException("A `initializer` with the same `clazz` has already been added: ${com.facebook.appevents.cloudbridge.d_2.g(clazz)}.")
        initializers[clazz] = InitializerEntry(clazz, initializer)
    }

