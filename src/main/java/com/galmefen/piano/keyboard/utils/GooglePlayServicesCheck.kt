/*
 * Checks whether Google Play services are available on this device and can be called as a
 * function. It logs the reason when they are not, records the result in DeviceInfoCache and
 * returns it.
 */
package com.galmefen.piano.keyboard.utils

import android.content.Context
import com.app.piano.keyboard.device.DeviceInfoCache
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import w.a.a

class GooglePlayServicesCheck(private val context: Context) : () -> Boolean {
    override fun invoke(): Boolean {
        val googleApi = GoogleApiAvailability.getInstance()
        val playServicesStatus = googleApi.isGooglePlayServicesAvailable(context)
        // Any status other than SUCCESS counts as unavailable, including an outdated or disabled
        // install, and the log notes whether the user could resolve it.
        if (playServicesStatus != ConnectionResult.SUCCESS) {
            a.d.h("Google Play services are not available. " +
                "isUserResolvable=${googleApi.isUserResolvableError(playServicesStatus)}"
            )
        }
        val hasPlayServices = playServicesStatus == ConnectionResult.SUCCESS
        a.d.h("hasGooglePlayServices: $hasPlayServices")
        DeviceInfoCache.hasGooglePlayServices = hasPlayServices
        return hasPlayServices
    }
}
