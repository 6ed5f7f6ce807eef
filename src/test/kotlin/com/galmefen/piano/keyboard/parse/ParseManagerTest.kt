package com.galmefen.piano.keyboard.parse

import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.awaitOnMain
import com.galmefen.piano.keyboard.course.model.BaseCourseEntity.Status
import com.galmefen.piano.keyboard.course.model.Task
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The app's ParseManager against the stubs' Parse server (`bash stubs/start.sh`): the launch's anonymous
 * user, a task's status and best score saved, and read back from the server once the local rows
 * are gone.
 */
@RunWith(RobolectricTestRunner::class)
class ParseManagerTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun taskStatusAndBestScoreComeBackFromTheServer() {
        val manager = PAApp.component.parseManagerProvider.get()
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
