package app.dispatch

import android.os.Handler
import android.os.Looper
import app.clock.ClockSyncListener
import logging.AppLogger
import app.update2.PopupPresenter
import com.galmefen.piano.keyboard.usage.UsageManager

class UsageLockController : ClockSyncListener {

    /**
     * Must be assigned before runUnlockAction or any lifecycle event reaches
     * ClockSyncLifecycleObserver.
     */
    lateinit var usageManager: UsageManager

    lateinit var popupPresenter: PopupPresenter

    /**
     * Invoked with [actionArg] when usage is locked.
     */
    var lockScreenAction: UsageLockScreenInvoker? = null

    /**
     * Invoked with [actionArg] when usage is unlocked and no other unlock action is given.
     */
    var unlockAction: ActionCallback? = null

    var actionArg: Int = 0

    fun runUnlockAction(
        unlockAction: ((Int) -> Any?)?
    ) {
        // When locked, no unlock action runs. When unlocked, the argument takes precedence over
        // the property, and nothing runs if both are null.
        if (usageManager.shouldLockUsage) {
            AppLogger.log.debug("present usage lock screen")
            lockScreenAction?.invoke(actionArg)
        } else {
            AppLogger.log.debug("usage is unlocked. [unlock action]: ${unlockAction ?: this.unlockAction}")
            (unlockAction ?: this.unlockAction)?.invoke(actionArg)
        }
    }

    /**
     * A server clock re-sync may end the day's usage: the gate is checked again with the
     * default unlock action, on the main thread (the sync ends on a worker thread).
     */
    override fun onClockSynced(error: Exception?) {
        Handler(Looper.getMainLooper()).post { runUnlockAction(null) }
    }
}
