package app.iap

import app.initializer.InitializerEntry
import app.initializer.InitializerSet
import com.galmefen.iap.BillingType
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.reflect.KClass

/**
 * Kind 0 keeps one flag per supported billing type, kind 1 collects initializers keyed by class.
 */
@Suppress("MemberVisibilityCanBePrivate")
class InitializerBuilder private constructor(
    private val kind: Int,
    private val initializers: LinkedHashMap<Any, Any>
) {

    /**
     * Kind 0: each billing type starts mapped to an unset AtomicBoolean, in the given array order.
     */
    constructor(supportedBillingTypes: Array<BillingType>) : this(
        0,
        supportedBillingTypes.associateWithTo(LinkedHashMap<Any, Any>()) { AtomicBoolean(false) }
    )

    constructor() : this(1, linkedMapOf())

    /**
     * Kind 0: the flag of each billing type, set once its purchases were queried.
     */
    @Suppress("UNCHECKED_CAST")
    val checkedStates: Map<BillingType, AtomicBoolean> get() = initializers as Map<BillingType, AtomicBoolean>

    fun register(clazz: KClass<*>, initializer: (Any?) -> Any?) {
        // A class may be registered only once; a second attempt throws and leaves the first entry
        // in place.
        if (clazz in initializers) throw IllegalArgumentException("A `initializer` with the same `clazz` has already been added: ${com.facebook.appevents.cloudbridge.d_2.g(clazz)}.")
        initializers[clazz] = InitializerEntry(clazz, initializer)
    }

    /**
     * Assumes a kind 1 builder, where every value is an InitializerEntry, kept in registration
     * order.
     */
    @Suppress("UNCHECKED_CAST")
    fun build(): InitializerSet = InitializerSet(*(initializers.values as Collection<InitializerEntry>).toTypedArray())

    override fun toString(): String = when (kind) {
        0 -> initializers.toString()
        else -> super.toString()
    }
}
