package app.iap

import com.galmefen.iap.BillingType
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Kind 0 keeps one flag per supported billing type (the kind 1 branch, a copy of AndroidX's
 * InitializerViewModelFactoryBuilder that nothing built, is left to the library).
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

    /**
     * Kind 0: the flag of each billing type, set once its purchases were queried.
     */
    @Suppress("UNCHECKED_CAST")
    val checkedStates: Map<BillingType, AtomicBoolean> get() = initializers as Map<BillingType, AtomicBoolean>

    override fun toString(): String = when (kind) {
        0 -> initializers.toString()
        else -> super.toString()
    }
}
