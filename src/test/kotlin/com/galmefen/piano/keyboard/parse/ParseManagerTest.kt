package com.galmefen.piano.keyboard.parse

import com.galmefen.piano.keyboard.awaitOnMain
import com.galmefen.piano.keyboard.config.ConfigFile
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.course.model.BaseCourseEntity.Status
import com.galmefen.piano.keyboard.course.model.Task
import com.parse.Parse
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import prefs.UserDefaultsHolder
import java.io.File
import java.util.Properties

/**
 * ParseManager against the stubs' Parse server (`bash stubs/start.sh`): the launch's anonymous
 * user, a task's status and best score saved, and read back from the server once the local rows
 * are gone.
 */
@RunWith(RobolectricTestRunner::class)
class ParseManagerTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun initParse() {
        // The phone grants it at install; the saveEventually queue asks for it.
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
        manager.initUserTask(app).awaitOnMain()
        // The first launch signs in an anonymous user on the server.
        assertNotNull(manager.userId)
        assertEquals(false, manager.isSignedIn())

        manager.setSingleTaskStatus("task-1", Status.COMPLETED)
        manager.setTaskScore("task-1", Task.Type.MUSIC, 2f)
        // A lower score than the best is not kept.
        manager.setTaskScore("task-1", Task.Type.MUSIC, 1f)
        assertEquals(2f, manager.taskHighestScore("task-1"))

        // The saves run in the background: wait until the server holds both rows.
        val user = ParseUser.getCurrentUser()
        var tries = 0
        while (ParseQuery.getQuery<ParseObject>("TaskScoreState").whereEqualTo("user", user).count() +
            ParseQuery.getQuery<ParseObject>("UserTaskState").whereEqualTo("user", user).count() < 2 && ++tries < 50) {
            Thread.sleep(200)
        }
        // With its local rows gone (as after a logout), the manager reads them from the server.
        ParseManager.afterLogout(manager, bolts.Task.forResult(null))
        assertEquals(null, manager.taskStatus("task-1"))
        manager.syncAllUserState().awaitOnMain()
        assertEquals(Status.COMPLETED, manager.taskStatus("task-1"))
        assertEquals(2f, manager.taskHighestScore("task-1"))
        assertEquals(null, manager.taskStatus("task-2"))
    }
}
