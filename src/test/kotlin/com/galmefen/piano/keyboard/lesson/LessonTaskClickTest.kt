/*
 * Hosts a LessonFragment in a plain FragmentActivity and replaces its state with a LessonState
 * over an in-memory Lesson. This lets tasks built from TestTaskEntity be clicked without a loaded
 * course. openLessonPage clears the chosen input source before each test, so the new-user input
 * question is pending. The task helper links each task to the lesson and replaces the lesson's
 * task list, so a test that needs several tasks sets the list again afterwards.
 */
package com.galmefen.piano.keyboard.lesson

import android.os.Looper
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import app.home.drawer.MultiTypeAdapter
import app.lesson.ui.LessonFragmentAction
import app.lesson.ui.LessonState
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.course.model.BaseCourseEntity.PianistLevel
import com.galmefen.piano.keyboard.course.model.BaseCourseEntity.Status
import com.galmefen.piano.keyboard.course.model.Lesson
import com.galmefen.piano.keyboard.course.model.LessonEntity
import com.galmefen.piano.keyboard.course.model.Resource
import com.galmefen.piano.keyboard.course.model.Task
import com.galmefen.piano.keyboard.course.model.TestTaskEntity
import com.galmefen.piano.keyboard.settings.InputSelectionActivity
import com.galmefen.piano.keyboard.tasks.player.TaskPlayerActivity
import layout.SmoothScrollerLayoutManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A task tap on the lesson page, for a new user who has chosen no input yet. */
@RunWith(RobolectricTestRunner::class)
class LessonTaskClickTest {
    /**
     * These are fixed values for a first beginner lesson; only the uid varies.
     */
    private class LessonData(override val uid: String) : LessonEntity {
        override val title = "Lesson 1"
        override val subtitle: String? = null
        override val premium = false
        override val skippable = false
        override val number = 1
        override val section = 1
        override val pianistLevel = PianistLevel.BEGINNER
        override val topics = emptyList<Resource>()
        override var tasks = emptyList<Task>()
    }

    private lateinit var activity: FragmentActivity
    private lateinit var fragment: LessonFragment
    private lateinit var lesson: Lesson

    @Before
    fun openLessonPage() {
        // With no input source stored, a task that needs one sends the user to the input
        // selection.
        PAApp.component.userDefaultsProvider.get().inputSourceType = null
        lesson = Lesson(LessonData("lesson1"))
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        fragment = LessonFragment().apply { arguments = bundleOf("lessonUid" to "lesson1", "animate" to false) }
        // commitNow attaches the fragment synchronously, so its views exist before the state is
        // set and the clicks run.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // The state is assigned after attachment, so it is the one the clicks below act on.
        fragment.vc = LessonState(lesson)
    }

    /**
     * The uid is built from the type, for example "MUSIC_task". The lesson back-link and task list
     * are set before the status.
     */
    private fun task(type: Task.Type, status: Status) =
        Task(TestTaskEntity("${type}_task", type)).also { it.lesson = lesson; lesson.tasks = listOf(it); it.status = status }

    @Test
    fun aMusicTaskAsksForTheInputFirst() {
        // The config's inputSelectionBefore (lesson 0, task 1) asks for the input from the lesson's second task on.
        val intro = task(Task.Type.VIDEO, Status.COMPLETED)
        // The helper set the list to the music task alone; the also block replaces it with [intro,
        // music], which puts the music task at index 1.
        fragment.onTaskClicked(task(Task.Type.MUSIC, Status.UNLOCKED).also { lesson.tasks = listOf(intro, it) })
        assertEquals(InputSelectionActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun aVideoTaskOpensThePlayer() {
        fragment.onTaskClicked(task(Task.Type.VIDEO, Status.UNLOCKED))
        assertEquals(TaskPlayerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun aConfirmedFastForwardTakesOutItsOwnRowWithTheListScrolled() {
        // These are twelve tasks with the fast-forward at index 10 and videos elsewhere; no status
        // is set on them.
        lesson.tasks = (0 until 12).map {
            Task(TestTaskEntity("task$it", if (it == 10) Task.Type.FAST_FORWARD else Task.Type.VIDEO)).also { t -> t.lesson = lesson }
        }
        val rows = fragment.binding.recyclerView
        // The list, its layout manager and adapter are wired by hand so the adapter reads the same
        // state as the fragment.
        fragment.recyclerView = rows
        rows.layoutManager = SmoothScrollerLayoutManager()
        fragment.adapter = MultiTypeAdapter(1).also { it.source = fragment.vc; rows.adapter = it }
        // Scrolling to the last row and idling lays out rows near the end, so the holder at index
        // 10 exists afterwards.
        rows.scrollToPosition(11)
        shadowOf(Looper.getMainLooper()).idle()
        LessonFragmentAction(fragment, 2)()
        // The fast-forward's row stays in the adapter but is hidden.
        assertEquals(View.GONE, rows.findViewHolderForAdapterPosition(10)!!.itemView.visibility)
    }

    @Test
    fun aLockedTaskOpensNothing() {
        fragment.onTaskClicked(task(Task.Type.VIDEO, Status.LOCKED))
        // A null result means the locked task started no activity.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
