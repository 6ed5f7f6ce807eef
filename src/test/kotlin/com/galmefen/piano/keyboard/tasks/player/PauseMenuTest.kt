package com.galmefen.piano.keyboard.tasks.player

import android.os.Looper
import com.galmefen.piano.keyboard.splash.SplashActivity
import com.galmefen.piano.keyboard.tasks.player.pausemenu.PauseMenuFragment
import com.galmefen.piano.keyboard.troubleshooting.practicemode.PracticeMode
import com.galmefen.piano.keyboard.troubleshooting.practicemode.PracticeModeSpeed
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/** The pause menu over a playing task: pause, resume, restart, the practice speed and exit. */
@RunWith(RobolectricTestRunner::class)
class PauseMenuTest {
    /** Runs the main looper in 100 ms steps, with ExoPlayer's thread along, until [done] or 10 s. */
    private fun idleUntil(done: () -> Boolean) {
        repeat(100) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    @After
    fun practiceModeOff() {
        PracticeMode.isPracticeMode = false
    }

    @Test
    fun pauseResumeRestartAndExit() {
        // Frames come at each vsync as on a phone, so the clock runs with the looper's time.
        ShadowChoreographer.setPaused(true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        repeat(3) { idleUntil { shadowOf(splash).nextStartedActivity != null } }
        val intent = TaskPlayerActivity.makeIntent(RuntimeEnvironment.getApplication(), "task-intro-video", "academy", false)
        val activity = Robolectric.buildActivity(TaskPlayerActivity::class.java, intent).setup().get()
        fun menu() = activity.supportFragmentManager.findFragmentByTag(PauseMenuFragment::class.java.name) as PauseMenuFragment?
        fun pause() {
            idleUntil { activity.player.playedSeconds() >= 1 }
            activity.pauseBtn.performClick()
            idleUntil { menu()?.view != null }
        }

        // Paused: the menu shows and the clock stands still until resume.
        pause()
        val played = activity.player.playedSeconds()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(activity.player.isPaused)
        assertEquals(played, activity.player.playedSeconds())
        menu()!!.binding.btnResume.performClick()
        idleUntil { menu() == null }
        assertNull(menu())
        assertFalse(activity.player.isPaused)

        // Restart: a new clock from the start of the task.
        val before = activity.player
        pause()
        menu()!!.binding.btnReplay.performClick()
        idleUntil { menu() == null }
        assertNull(menu())
        assertNotSame(before, activity.player)

        // Practice mode on (as the switch's flip ends it) and 50 % picked in the speed list: resume replays at that speed.
        pause()
        val practice = menu()!!
        practice.viewModel.setPracticeMode(true)
        @Suppress("UNCHECKED_CAST")
        (practice.pauseAdapter.listener as (Any?) -> Unit)(practice.pauseAdapter.currentList.first { (it as PracticeModeSpeed).speed == 50 })
        val normal = activity.player
        practice.binding.btnResume.performClick()
        idleUntil { menu() == null }
        assertNotSame(normal, activity.player)
        assertEquals(50, activity.player.speedProvider.getSpeed())

        pause()
        menu()!!.binding.btnExit.performClick()
        idleUntil { activity.isFinishing }
        assertTrue(activity.isFinishing)
    }
}
