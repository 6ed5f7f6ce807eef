package com.galmefen.piano.keyboard.splash

import android.content.Intent
import android.os.Looper
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.boarding.OnBoardingActivity
import com.galmefen.piano.keyboard.course.model.BaseCourseEntity.Status
import com.galmefen.piano.keyboard.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The launch from the splash on the stubs' servers: config, course (with the lock rules), user and billing,
 * then the screen NavigationController picks by the launch count.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private fun launch(): Intent? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            shadowOf(splash).nextStartedActivity?.let { return it }
        }
        return null
    }

    @Test
    fun aFirstLaunchOpensTheOnboarding() {
        assertEquals(OnBoardingActivity::class.java.name, launch()?.component?.className)
        assertTrue(PAApp.launchCompleted)
        // The stubs' course, synced with the new user's state: the first lesson open, the rest locked.
        val lessons = PAApp.component.courseManagerProvider.get().lessons
        assertEquals(listOf(Status.UNLOCKED, Status.LOCKED, Status.LOCKED), lessons.map { it.status })
    }

    @Test
    fun theThirdLaunchOpensHome() {
        PAApp.component.userDefaultsProvider.get().apply { incrementLaunchCount(); incrementLaunchCount() }
        assertEquals(HomeActivity::class.java.name, launch()?.component?.className)
    }
}
