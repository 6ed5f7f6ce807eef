package com.galmefen.piano.keyboard.usage

import com.galmefen.piano.keyboard.awaitOnMain
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragmentVC.Categories
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The usage lock of time-limited users, through the app's component and the stubs' Parse server
 * (`bash stubs/start.sh`): locked once today's practice passes the daily time, not while premium.
 */
@RunWith(RobolectricTestRunner::class)
class UsageLockTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun timeUserIsLockedPastTheDailyTimeUnlessPremium() {
        val component = PAApp.component
        component.globalSettingsProvider.get().sharedPreferences.edit()
            .putString("nonPremiumUsageMethod", "time").putInt("dailyAccessTime", 60).commit()
        component.parseManagerProvider.get().initUserTask(app).awaitOnMain()
        val usage = component.usageManagerProvider.get()
        usage.resetDailyUsageIfNeeded()

        usage.increaseDailyUsageBy(60, Categories.ACADEMY)
        assertFalse(usage.shouldLockUsage)
        usage.increaseDailyUsageBy(1, Categories.PRACTICE)
        assertTrue(usage.shouldLockUsage)

        component.userDefaultsProvider.get().setVoucherActive(null, true)
        assertFalse(usage.shouldLockUsage)
    }
}
