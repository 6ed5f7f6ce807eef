package com.galmefen.piano.keyboard

import android.Manifest
import com.parse.ParseReset
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The app as Robolectric builds it for each test and the start: the manifest's install-time permissions granted,
 * as a phone grants them on install, and Parse's state and the launch flag of the test before dropped. For the start, the app's data
 * of the starts before (the `start.data` folder that `StartApp` keeps) comes back first, as a phone keeps it.
 */
class TestPAApp : PAApp() {
    override fun onCreate() {
        System.getProperty("start.data")?.let { File(it) }?.takeIf { it.isDirectory }?.copyRecursively(dataDir, overwrite = true)
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        ParseReset.reset()
        launchCompleted = false
        super.onCreate()
    }
}
