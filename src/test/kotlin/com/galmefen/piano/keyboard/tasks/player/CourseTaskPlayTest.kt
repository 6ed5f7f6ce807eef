package com.galmefen.piano.keyboard.tasks.player

import android.os.Looper
import android.view.View
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.course.model.BaseCourseEntity.Status
import com.galmefen.piano.keyboard.lessons.summary.LessonSummaryFragment
import com.galmefen.piano.keyboard.splash.SplashActivity
import com.galmefen.piano.keyboard.tasks.navigation.TaskNavigationOverlayFragment
import com.galmefen.piano.keyboard.tasks.quiz.QuizFragment
import com.galmefen.piano.keyboard.tasks.summary.TaskSummaryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/** A new user plays the stubs' first lesson (loaded by the launch) in the task player. */
@RunWith(RobolectricTestRunner::class)
class CourseTaskPlayTest {
    /** Runs the main looper in 100 ms steps, with ExoPlayer's thread and the wall clock along, until [done] or 20 s. */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    @Test
    fun theFirstLessonPlaysThroughItsTasksToTheLessonSummary() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idleUntil { shadowOf(splash).nextStartedActivity != null }
        // Frames come at each vsync as on a phone, so the clock runs with the looper's time.
        ShadowChoreographer.setPaused(true)
        val intent = TaskPlayerActivity.makeIntent(RuntimeEnvironment.getApplication(), "task-intro-video", "academy", false)
        val activity = Robolectric.buildActivity(TaskPlayerActivity::class.java, intent).setup().get()
        val fragments = activity.supportFragmentManager
        fun summary() = fragments.findFragmentByTag(TaskSummaryFragment::class.java.name)
        fun overlay() = fragments.findFragmentByTag(TaskNavigationOverlayFragment::class.java.name) as TaskNavigationOverlayFragment?

        // The video ends, the clock's END a second later: the summary, three stars, the quiz unlocked.
        idleUntil { summary() != null }
        val (video, quiz) = PAApp.component.courseManagerProvider.get().lessons[0].tasks
        assertEquals(3f, video.score, 0f)
        assertEquals(listOf(Status.COMPLETED, Status.UNLOCKED), listOf(video.status, quiz.status))

        // After the summary's second phase the overlay offers retry and next; retry plays the task again.
        idleUntil { overlay()?.view != null }
        assertEquals(View.VISIBLE, overlay()!!.binding.navOverlayAcademyNextBtn.visibility)
        val first = activity.player
        overlay()!!.binding.navOverlayAcademyRetryBtn.performClick()
        idleUntil { summary() == null }
        assertNull(summary())
        assertNotSame(first, activity.player)

        // Next: the quiz task; its answer plays on to its summary.
        idleUntil { overlay()?.view != null }
        overlay()!!.binding.navOverlayAcademyNextBtn.performClick()
        idleUntil { fragments.findFragmentByTag(QuizFragment::class.java.name)?.view != null }
        assertEquals("task-trivia", activity.vc.task.uid)
        (fragments.findFragmentByTag(QuizFragment::class.java.name) as QuizFragment).binding.answerButton1.performClick()
        idleUntil { summary() != null }
        assertEquals(Status.COMPLETED, PAApp.component.courseManagerProvider.get().lessons[0].tasks[1].status)

        // Next on the lesson's last task: the lesson summary.
        idleUntil { overlay()?.view != null }
        overlay()!!.binding.navOverlayAcademyNextBtn.performClick()
        idleUntil { fragments.fragments.any { it is LessonSummaryFragment } }
        assertNotNull(fragments.fragments.filterIsInstance<LessonSummaryFragment>().singleOrNull())
    }
}
