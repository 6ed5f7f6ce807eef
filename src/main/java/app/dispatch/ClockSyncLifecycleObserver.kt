package app.dispatch

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

/**
 * Registers the controller for clock sync updates on [Lifecycle.Event.ON_RESUME].
 *
 * Unregisters it and stops observing the lifecycle on [Lifecycle.Event.ON_DESTROY].
 */
class ClockSyncLifecycleObserver(
        val controller: UsageLockController,
        val lifecycle: Lifecycle
) : LifecycleObserver {

    /**
     * Registration repeats on every resume and is undone only at destroy.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        controller.usageManager.registerClockSyncObserver(controller)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        controller.usageManager.removeClockSyncObserver(controller)
        // Removing itself stops further lifecycle callbacks, so the lifecycle no longer keeps the
        // controller reachable.
        lifecycle.removeObserver(this)
    }
}
