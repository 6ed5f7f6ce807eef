package com.galmefen.piano.keyboard.parse

import android.Manifest
import com.galmefen.piano.keyboard.config.ConfigFile
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.course.model.BaseCourseEntity.Status
import com.galmefen.piano.keyboard.course.model.Task
import com.parse.Parse
import com.parse.ParseUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import prefs.UserDefaultsHolder
import java.io.File
import java.util.Properties

/**
 * ParseManager against the stubs' Parse server (`bash stubs/start.sh`): the launch's anonymous
 * user, a task's status and best score saved and read back by a manager with no local state.
 */
@RunWith(RobolectricTestRunner::class)
class ParseManagerTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun initParse() {
        // The phone grants it at install; the saveEventually queue asks for it.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        // stubs/servers.properties, found from the module's directory upwards.
        var dir: File? = File("").absoluteFile
        while (dir != null && !File(dir, "stubs/servers.properties").exists()) dir = dir.parentFile
        val servers = Properties().apply { File(dir, "stubs/servers.properties").inputStream().use { load(it) } }
        Parse.initialize(Parse.Configuration.Builder(app)
            .applicationId(servers.getProperty("PARSE_APP_ID"))
            .clientKey(servers.getProperty("PARSE_CLIENT_KEY"))
            .server("http://${servers.getProperty("HOST")}:${servers.getProperty("PARSE_PORT")}/parse/")
            .build())
    }

    private fun newManager(): ParseManager {
        val settings = GlobalSettings(app)
        val userDefaults = UserDefaults(settings)
        return ParseManager(UserDefaultsHolder(userDefaults), userDefaults, settings, ConfigFile(app, userDefaults))
    }

    @Test
    fun taskStatusAndBestScoreComeBackFromTheServer() {
        val manager = newManager()
        manager.initUserTask(app).waitForCompletion()
        // The first launch signs in an anonymous user on the server.
        assertNotNull(manager.userId)
        assertEquals(false, manager.isSignedIn())

        manager.setSingleTaskStatus("task-1", Status.COMPLETED)
        manager.setTaskScore("task-1", Task.Type.MUSIC, 2f)
        // A lower score than the best is not kept.
        manager.setTaskScore("task-1", Task.Type.MUSIC, 1f)
        assertEquals(2f, manager.taskHighestScore("task-1"))

        // A manager with no local state reads them from the server (the saves run in the
        // background, so it asks until they are there).
        val reread = newManager()
        var tries = 0
        do {
            Thread.sleep(200)
            reread.syncAllUserState().waitForCompletion()
        } while (reread.taskStatus("task-1") != Status.COMPLETED && ++tries < 50)
        assertEquals(Status.COMPLETED, reread.taskStatus("task-1"))
        assertEquals(2f, reread.taskHighestScore("task-1"))
        assertEquals(null, reread.taskStatus("task-2"))
        assertEquals(ParseUser.getCurrentUser().objectId, manager.userId)
    }
}
