/*
 * Supplies a Bundle through a() in one of two modes fixed by the constructor. The registry
 * constructor registers itself under the androidx.savedstate.Restarter key and keeps an
 * insertion-ordered set of class names, which a() stores as a list under classes_to_restore. The
 * EventTypeMap constructor makes a() return an empty bundle after checking that the owner's
 * delegate is non-null.
 */
package app.state

import android.os.Bundle
import app.util.AudioManagerUtils
import java.util.Objects
import u0.c_2
import u0.d_2

/** Saves either an activity's state (kind 0) or the classes to restore after a restart (kind 1). */
class RestartSavedStateProvider : c_2 {
    @JvmField
    val kind: Int
    @JvmField
    val target: Any

    constructor(registry: d_2) {
        kind = 1
        target = LinkedHashSet<String>()
        registry.c("androidx.savedstate.Restarter", this)
    }

    constructor(owner: EventTypeMap) {
        kind = 0
        target = owner
    }

    @Suppress("UNCHECKED_CAST")
    override fun a(): Bundle {
        return when (kind) {
            (0) -> {
                val bundle = Bundle()
                Objects.requireNonNull((target as EventTypeMap).delegate)
                bundle
            }

            else -> {
                val bundle = AudioManagerUtils.bundleOf()
                com.bumptech.glide.d_2.p(
                    bundle,
                    "classes_to_restore",
                    (target as LinkedHashSet<String>).toList()
                )
                bundle
            }
        }
    }
}
