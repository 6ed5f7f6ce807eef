package com.galmefen.piano.keyboard

import android.Manifest
import com.google.android.gms.common.internal.zzah
import com.parse.ParseReset
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The app as Robolectric builds it for each test and the start: the manifest's install-time permissions granted,
 * as a phone grants them on install, and what the test before left in the process dropped (Parse's state, the
 * launch flag, Play services' manifest read). For the start, the app's data of the starts before (the
 * `start.data` folder that `StartApp` keeps) comes back first, as a phone keeps it.
 */
class TestPAApp : PAApp() {
    override fun onCreate() {
        System.getProperty("start.data")?.let { File(it) }?.takeIf { it.isDirectory }?.copyRecursively(dataDir, overwrite = true)
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        ParseReset.reset()
        launchCompleted = false
        // Play services read the manifest's meta-data once per class loader, which Robolectric keeps across tests.
        zzah::class.java.getDeclaredField("zzb").apply { isAccessible = true }.setBoolean(null, false)
        super.onCreate()
    }
}
