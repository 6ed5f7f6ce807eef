/*
 * Builds an UpdateManager from the global settings and, only when newVersionUseGoogleLibrary is
 * set, gives it a Play Core AppUpdateManager. Otherwise its appUpdateManager keeps whatever value
 * UpdateManager gives it.
 */
package app.update

import app.core.UpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.config.GlobalSettings

class AppUpdateController(
    globalSettings: GlobalSettings,
    context: PAApp,
) {
    val settings = globalSettings
    val updateManager = UpdateManager(globalSettings)

    init {
        if (globalSettings.newVersionUseGoogleLibrary) {
            // Play Core's factory makes the manager, preferring the application context
            updateManager.appUpdateManager =
                AppUpdateManagerFactory.create(context.applicationContext ?: context)
        }
    }
}
