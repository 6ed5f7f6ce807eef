package com.galmefen.piano.keyboard.tasks.player

import android.os.Looper
import android.view.View
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.course.model.BaseCourseEntity.Status
import com.galmefen.piano.keyboard.splash.SplashActivity
import com.galmefen.piano.keyboard.tasks.navigation.TaskNavigationOverlayFragment
import com.galmefen.piano.keyboard.tasks.summary.TaskSummaryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A new user plays the stubs' course (loaded by the launch) in the task player. */
@RunWith(RobolectricTestRunner::class)
class CourseTaskPlayTest {
    /** Runs the main looper for [seconds], the player's clock and ExoPlayer's thread along. */
    private fun idle(seconds: Int) = repeat(seconds * 10) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    }

    @Test
    fun theIntroVideoPlaysToItsSummaryAndUnlocksTheQuiz() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end && shadowOf(splash).nextStartedActivity == null) idle(1)
        val intent = TaskPlayerActivity.makeIntent(RuntimeEnvironment.getApplication(), "task-intro-video", "academy", false)
        val activity = Robolectric.buildActivity(TaskPlayerActivity::class.java, intent).setup().get()
        val fragments = activity.supportFragmentManager
        idle(4)
        // The video ended the clock's END a second later: the summary, three stars, the quiz unlocked.
        assertNotNull(fragments.findFragmentByTag(TaskSummaryFragment::class.java.name))
        val (video, quiz) = PAApp.component.courseManagerProvider.get().lessons[0].tasks
        assertEquals(3f, video.score, 0f)
        assertEquals(listOf(Status.COMPLETED, Status.UNLOCKED), listOf(video.status, quiz.status))

        // After the summary's second phase the overlay offers retry and next.
        idle(6)
        val overlay = fragments.findFragmentByTag(TaskNavigationOverlayFragment::class.java.name) as TaskNavigationOverlayFragment
        assertEquals(View.VISIBLE, overlay.binding.navOverlayAcademyNextBtn.visibility)
    }
}
