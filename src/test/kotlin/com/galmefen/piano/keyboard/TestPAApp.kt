package com.galmefen.piano.keyboard

import android.Manifest
import com.galmefen.piano.keyboard.audio.AudioAPI
import com.google.android.gms.common.GoogleApiAvailability
import com.parse.ParseReset
import org.robolectric.Shadows.shadowOf
import org.robolectric.TestLifecycleApplication
import java.io.File
import java.lang.reflect.Method

/**
 * The app as Robolectric builds it for each test and the start: the manifest's install-time permissions granted,
 * as a phone grants them on install, and Parse's state, the launch flag and the audio route receiver (registered on the
 * test before's app) of the test before dropped. Play services' manifest version is
 * read here, while the package is installed: Play services keeps the first reading for the whole run, and a BI thread
 * of an ended test would otherwise read it after Robolectric's reset (no package) and make every later check throw.
 * After each test the JVM's uncaught-exception handling comes back in place of the crash handler a screen set (it
 * restarts the app, which ends the process): work an ended test left running must not end the whole run. For the
 * start, the app's data of the starts before (the `start.data` folder that `StartApp` keeps) comes back first, as a
 * phone keeps it.
 */
class TestPAApp : PAApp(), TestLifecycleApplication {
    override fun onCreate() {
        System.getProperty("start.data")?.let { File(it) }?.takeIf { it.isDirectory }?.copyRecursively(dataDir, overwrite = true)
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        ParseReset.reset()
        launchCompleted = false
        AudioAPI::class.java.getDeclaredField("sBroadcastReceiver").apply { isAccessible = true }.set(null, null)
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
        super.onCreate()
    }

    override fun beforeTest(method: Method) {}

    override fun prepareTest(test: Any) {}

    override fun afterTest(method: Method) = Thread.setDefaultUncaughtExceptionHandler(null)
}
