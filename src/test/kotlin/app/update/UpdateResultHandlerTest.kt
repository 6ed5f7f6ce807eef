package app.update

import app.core.UpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.inappupdate.InAppUpdateProtocol.NewVersionAlertResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The launch's Google update check (the config's default): with no Play Store on this machine the
 * update info says no update, and the check ends with CONTINUE, so the splash goes on to Home.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UpdateResultHandlerTest {

    @Test
    fun withoutPlayTheGoogleCheckContinues() {
        val app = RuntimeEnvironment.getApplication()
        val manager = UpdateManager(GlobalSettings(app))
        manager.appUpdateManager = AppUpdateManagerFactory.create(app)
        val results = mutableListOf<Any?>()
        val completion: (Any?) -> Any? = { results += it }

        manager.appUpdateManager!!.appUpdateInfo.addOnSuccessListener {
            UpdateResultHandler(completion, manager, null, 0).invoke(it)
        }

        assertEquals(listOf<Any?>(NewVersionAlertResult.CONTINUE), results)
    }
}
