package app.update

import android.content.Context
import app.core.UpdateManager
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
            // Lazily creates the shared holder, preferring the application context
            val holder = synchronized(O3.b_2::class.java) {
                if (O3.b_2.a == null) {
                    val applicationContext: Context? = context.applicationContext
                    O3.b_2.a = N0.b_2(O3.f_2(applicationContext ?: context, 0))
                }
                O3.b_2.a
            }
            updateManager.appUpdateManager =
                (holder.b as P3.c_2).zza() as O3.e_2
        }
    }
}
