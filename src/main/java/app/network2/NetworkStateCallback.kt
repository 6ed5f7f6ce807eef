package app.network2

import android.net.ConnectivityManager
import android.net.Network
import app.connectivity.NetworkChangeTask
import logging.AppLogger
import app.util.MainThreadHandler

/**
 * With kind 0 the owner must be a ConnectivityObserver. Other kinds post a NetworkChangeTask to
 * the main thread.
 */
class NetworkStateCallback constructor(private val owner: Any, private val kind: Int) :
    ConnectivityManager.NetworkCallback() {

    /**
     * Called when the framework connects and has declared a new network ready for use.
     *
     * @param network The [Network] of the satisfying network.
     */
    override fun onAvailable(network: Network) {
        when (kind) {
            0 -> {
                // postValue, not setValue, because these callbacks arrive off the main thread.
                AppLogger.log("on network connection available")
                (owner as ConnectivityObserver).postValue(true)
            }
            else -> MainThreadHandler.get().post(NetworkChangeTask(this, true, 1))
        }

    }

    /**
     * Called when the framework has a hard loss of the network or when the
     * graceful failure ends up taking many seconds.
     *
     * @param network The [Network] lost.
     */
    override fun onLost(network: Network) {
        when (kind) {
            0 -> {
                AppLogger.log("on network connection lost")
                (owner as ConnectivityObserver).postValue(false)
            }
            else -> MainThreadHandler.get().post(NetworkChangeTask(this, false, 1))
        }
    }
}
