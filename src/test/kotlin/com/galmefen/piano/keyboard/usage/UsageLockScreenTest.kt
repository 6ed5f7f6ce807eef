/*
 * Launches the app for real, puts a free user on the time-limited plan and over today's allowance,
 * then opens Home and finds the lock screen over the lessons. The settings and usage are written
 * after the splash hands off, so the launch cannot overwrite them.
 */
package com.galmefen.piano.keyboard.usage

import android.os.Looper
import android.widget.TextView
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.home.HomeActivity
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragmentVC.Categories
import com.galmefen.piano.keyboard.lessons.LessonsFragment
import com.galmefen.piano.keyboard.splash.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** A free time-limited user past today's minutes opens Home after a real launch: the lessons show the lock screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class UsageLockScreenTest {
    @After
    fun launchFlagOff() {
        // The launch sets this flag on the application, so it is cleared to keep later tests from
        // starting as if already launched.
        PAApp.launchCompleted = false
    }

    @Test
    fun homeShowsTheLockScreenWithItsCountdown() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 30_000
        // Waits at most 30 s of wall clock for the splash to start its next activity.
        while (shadowOf(splash).nextStartedActivity == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        val component = PAApp.component
        // commit() writes synchronously, so Home reads the new plan when it is built.
        component.globalSettingsProvider.get().sharedPreferences.edit()
            .putString("nonPremiumUsageMethod", "time").putInt("dailyAccessTime", 60).commit()
        val usage = component.usageManagerProvider.get()
        usage.resetDailyUsageIfNeeded()
        // 61 is one past the 60 set as dailyAccessTime, which puts the user over the limit.
        usage.increaseDailyUsageBy(61, Categories.ACADEMY)

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The first fragment that has children hosts the navigation, whose primary fragment is the
        // lessons screen.
        val host = home.supportFragmentManager.fragments.first { it.childFragmentManager.fragments.isNotEmpty() }
        val lessons = host.childFragmentManager.primaryNavigationFragment as LessonsFragment
        val lock = lessons.childFragmentManager.findFragmentById(R.id.lessons_lock_screen_container)
        assertTrue(lock is UsageLockScreenFragment)
        val view = lock!!.requireView()
        // Read before the idle, so the hours can be compared exactly: 5400 seconds left shows as
        // "01".
        val left = usage.getSecondsUntilNewDailyTime()
        fun field(id: Int) = view.findViewById<TextView>(id).text.toString()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("%02d".format(left / 3600), field(R.id.usage_lock_hours))
        // Minutes and seconds are checked only for their two-digit form.
        assertTrue(field(R.id.usage_lock_minutes).matches(Regex("\\d\\d")))
        assertTrue(field(R.id.usage_lock_seconds).matches(Regex("\\d\\d")))
    }
}
