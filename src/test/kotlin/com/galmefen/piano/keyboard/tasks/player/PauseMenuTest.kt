package com.galmefen.piano.keyboard.tasks.player

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.galmefen.piano.keyboard.R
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

/** The pause menu over a playing task: pause, resume, restart and exit; on a song, practice mode and its speed. */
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

    private lateinit var activity: TaskPlayerActivity

    /** A real launch with the stubs' config, then the task player on [taskId]. */
    private fun launchAndOpen(taskId: String, category: String) {
        // Frames come at each vsync as on a phone, so the clock runs with the looper's time.
        ShadowChoreographer.setPaused(true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        repeat(3) { idleUntil { shadowOf(splash).nextStartedActivity != null } }
        val intent = TaskPlayerActivity.makeIntent(RuntimeEnvironment.getApplication(), taskId, category, false)
        activity = Robolectric.buildActivity(TaskPlayerActivity::class.java, intent).setup().get()
    }

    private fun menu() = activity.supportFragmentManager.findFragmentByTag(PauseMenuFragment::class.java.name) as PauseMenuFragment?

    private fun pause() {
        idleUntil { activity.player.playedSeconds() >= 1 }
        activity.pauseBtn.performClick()
        idleUntil { menu()?.view != null }
    }

    /** A finger's tap on [view], through the window's touch path. */
    private fun tap(view: View) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) activity.window.decorView
            .dispatchTouchEvent(MotionEvent.obtain(time, time, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0))
    }

    @Test
    fun pauseResumeRestartAndExit() {
        launchAndOpen("task-intro-video", "academy")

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

        pause()
        menu()!!.binding.btnExit.performClick()
        idleUntil { activity.isFinishing }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aSongsPracticeSwitchAndAPickedSpeedReplayItAtThatSpeed() {
        // The songbook's beginner Ode to Joy; the stubs' config offers practice mode at 50, 75 and 100 %.
        launchAndOpen("song-ode-beginner", "selrovex")
        pause()
        val practice = menu()!!.binding
        assertTrue(practice.btnPracticeMode.isShown)
        assertFalse(practice.btnSpeed.isShown)

        // The switch turns the screen over, then practice mode is on and the speed button shows.
        tap(practice.btnPracticeMode)
        idleUntil { PracticeMode.isPracticeMode }
        assertTrue(practice.btnSpeed.isShown)
        tap(practice.btnSpeed)
        idleUntil { practice.modeBinding.root.isShown }
        val speeds = practice.modeBinding.extra as RecyclerView
        val half = menu()!!.pauseAdapter.currentList.indexOfFirst { (it as PracticeModeSpeed).speed == 50 }
        tap(speeds.findViewHolderForAdapterPosition(half)!!.itemView.findViewById(R.id.speed_option_value))
        idleUntil { practice.modeBinding.textView.isShown }
        // A new speed picked, the list closes through its text.
        tap(practice.modeBinding.textView)
        idleUntil { !practice.modeBinding.root.isShown }

        // Resume replays the song at that speed.
        val normal = activity.player
        tap(practice.btnResume)
        idleUntil { menu() == null }
        assertNotSame(normal, activity.player)
        assertEquals(50, activity.player.speedProvider.getSpeed())
    }
}
