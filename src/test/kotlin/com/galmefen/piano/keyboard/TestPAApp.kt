package com.galmefen.piano.keyboard

import android.Manifest
import com.google.android.gms.common.internal.zzah
import com.parse.ParseReset
import org.robolectric.Shadows.shadowOf

/**
 * The app as Robolectric builds it for each test and the start: the manifest's install-time permissions granted,
 * as a phone grants them on install, and Parse's state and Play services' manifest read of the test before dropped.
 */
class TestPAApp : PAApp() {
    override fun onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        ParseReset.reset()
        // Play services read the manifest's meta-data once per class loader, which Robolectric keeps across tests.
        zzah::class.java.getDeclaredField("zzb").apply { isAccessible = true }.setBoolean(null, false)
        super.onCreate()
    }
}
