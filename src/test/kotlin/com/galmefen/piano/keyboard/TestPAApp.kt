package com.galmefen.piano.keyboard

import android.Manifest
import com.parse.ParseReset
import org.robolectric.Shadows.shadowOf

/**
 * The app as Robolectric builds it for each test and the start: the manifest's install-time permissions granted,
 * as a phone grants them on install, and Parse's state of the test before dropped.
 */
class TestPAApp : PAApp() {
    override fun onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        ParseReset.reset()
        super.onCreate()
    }
}
