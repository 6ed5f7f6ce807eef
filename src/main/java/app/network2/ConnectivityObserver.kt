package app.network2

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.lifecycle.MutableLiveData
import logging.AppLogger
import com.galmefen.piano.keyboard.common.PABaseActivity

/**
 * Watches for network connectivity.
 * When devices get connected or disconnected to/from a network, notifications are sent.
 */
class ConnectivityObserver constructor(context: PABaseActivity) : MutableLiveData<Boolean>() {
    private val arg: PABaseActivity = context
    private val connectivityManager =
        arg.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val networkCallback = NetworkStateCallback(this, 0)

    /**
     * Registers the callback while an observer is active (onInactive unregisters it), and seeds the
     * current state so an observer gets a value before any callback fires. The transport types are
     * alternatives, so either cellular or Wi-Fi satisfies the request.
     */
    override fun onActive() {
        val networkRequest = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build()
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
        val connectivityManager =
            arg.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        postValue(networkInfo != null && networkInfo.isConnected)
    }

    override fun onInactive() {
        try {
            // Unregistering a callback that is not registered throws IllegalArgumentException,
            // which is ignored. Anything else is logged.
            connectivityManager.unregisterNetworkCallback(networkCallback)
        } catch (ia: IllegalArgumentException) {
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }
}
