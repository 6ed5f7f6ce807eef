package app.network2

import android.net.ConnectivityManager
import android.net.Network
import logging.AppLogger

/**
 * With kind 0 (the one the app builds) the owner must be a ConnectivityObserver; the first
 * commit's other kind was a copy of a library's network-type observer.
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
        }
    }
}
