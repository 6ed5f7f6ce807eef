/*
 * Guards a one-time attachment to a lifecycle owner. The constructor records the owner and the
 * dispatcher to run on attach, creates a LockObject and an empty map, and sets enabled.
 * performAttach may run only while the owner's lifecycle is still INITIALIZED, and only once. It
 * invokes the dispatcher, registers an observer built around this object, and then marks itself
 * attached.
 */
package com.google.android.exoplayer2

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import app.dispatch.TaskDispatcher
import profileinstall.LockObject
import savedstatehost.LifecycleOwnerHost
import java.io.Serializable
import java.util.LinkedHashMap

class SavedStateRestarter() {
    var owner: Any? = null
    var onAttach: Any? = null
    var registry: Any? = null
    var components: Serializable? = null
    var extra: Cloneable? = null
    var enabled: Boolean = false
    var restored: Boolean = false
    var attached: Boolean = false

    constructor(owner: LifecycleOwnerHost, onAttach: TaskDispatcher) : this() {
        this.owner = owner
        this.onAttach = onAttach
        this.registry = LockObject(11)
        this.components = LinkedHashMap<Any, Any>()
        this.enabled = true
    }

    fun performAttach() {
        val lifecycleOwner = owner as LifecycleOwnerHost
        if ((lifecycleOwner.lifecycle as LifecycleRegistry).currentState !== Lifecycle.State.INITIALIZED
        ) {
            throw IllegalStateException("Restarter must be created only during owner's initialization stage")
        }
        if (this.attached) {
            throw IllegalStateException("SavedStateRegistry was already attached.")
        }
        (onAttach as TaskDispatcher).invoke()
        lifecycleOwner.lifecycle.addObserver(
            androidx.navigation.internal.g_2(
                this,
                2
            )
        )
        this.attached = true
    }
}
