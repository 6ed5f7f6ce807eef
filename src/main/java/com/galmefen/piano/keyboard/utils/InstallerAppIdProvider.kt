/*
 * Looks up which app installed this package, stores the answer in DeviceInfoCache and returns it.
 * It gives an empty string when no installer is reported or the lookup throws.
 */
package com.galmefen.piano.keyboard.utils

import android.content.Context
import android.os.Build
import com.app.piano.keyboard.device.DeviceInfoCache
import w.a.a

class InstallerAppIdProvider(private val context: Context) : () -> String {
    override fun invoke(): String {
        return try {
            // Below API 30 the older getInstallerPackageName is used; from API 30
            // getInstallSourceInfo gives the initiating package, and a null from either path
            // becomes an empty string.
            val initiatingPackageName = if (Build.VERSION.SDK_INT < 30) {
                context.packageManager.getInstallerPackageName(context.packageName)
            } else {
                context.packageManager.getInstallSourceInfo(context.packageName).initiatingPackageName
            } ?: ""
            DeviceInfoCache.installerAppId = initiatingPackageName
            a.d.h("installerAppId: $initiatingPackageName")
            initiatingPackageName
        } catch (ex: Exception) {
            a.d.k("cannot retrieve installer package name: ${ex.message}")
            DeviceInfoCache.installerAppId = ""
            ""
        }
    }
}
