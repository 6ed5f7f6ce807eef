/*
 * Ties a screen's lifecycle to the usage tracker's lock requests and picks whether the lock-screen
 * callback or the unlock callback runs. The init block takes the usage manager and fragment
 * service from the app component. It then registers a lifecycle observer that adds this object to
 * the tracker's shared weak listener list on resume and removes it on destroy, both only while the
 * usage limit is enabled. When the tracker calls onLockRequested, or a caller calls
 * presentUsageGate, the current lock state decides which callback receives unlockValue. Callers
 * set lockScreenAction and unlockAction before then.
 */
package com.galmefen.piano.keyboard.common

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.di.AppComponent
import com.app.piano.keyboard.ui.fragments.FragmentService
import com.usage.tracking.UsageTracker
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.usage.UsageManager
import java.lang.ref.WeakReference
import java.util.ArrayList
import w.a.a

class PABaseFragmentVC(lifecycle: Lifecycle) : UsageTracker.Listener {

    lateinit var usageManager: UsageManager
    lateinit var fragmentService: FragmentService

    var unlockValue: Int = 0
    var lockScreenAction: ((value: Int) -> Unit)? = null
    var unlockAction: ((value: Int) -> Unit)? = null

    init {
        (PAApp.component as AppComponent).let { component ->
            usageManager = component.usageManagerProvider.get()
            fragmentService = component.fragmentServiceProvider.get()
            component.iapManagerProvider.get()
        }
        lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                // Listen for lock requests only while the usage limit applies
                if (usageManager.isUsageLimitEnabled()) {
                    val tracker = UsageTracker.instance
                    // The tracker holds its list through a WeakReference, so a fresh list is
                    // installed when the referent was never set or has been cleared.
                    if (tracker.listeners.get() == null) {
                        tracker.listeners = WeakReference(ArrayList())
                    }
                    tracker.listeners.get()!!.add(this@PABaseFragmentVC)
                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                if (usageManager.isUsageLimitEnabled()) {
                    val tracker = UsageTracker.instance
                    tracker.listeners.get()?.remove(this@PABaseFragmentVC)
                }
                lifecycle.removeObserver(this)
            }
        })
    }

    override fun onLockRequested() {
        presentUsageGate(null)
    }

    /**
     * An explicit action replaces unlockAction only on the unlocked path; while locked,
     * lockScreenAction runs and the argument is ignored.
     */
    fun presentUsageGate(action: ((value: Int) -> Unit)?) {
        if (usageManager.isUsageLocked()) {
            a.d.a("present usage lock screen")
            lockScreenAction?.invoke(unlockValue)
        } else {
            a.d.a("usage is unlocked. [unlock action]: ${action ?: unlockAction}")
            // Fall back to the default unlock action when none is given
            val finalAction = action ?: unlockAction
            finalAction?.invoke(unlockValue)
        }
    }

}
