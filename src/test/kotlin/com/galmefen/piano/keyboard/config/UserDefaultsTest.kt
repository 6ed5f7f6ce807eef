package com.galmefen.piano.keyboard.config

import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragmentVC
import com.galmefen.piano.keyboard.usage.Usage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UserDefaultsTest {
    private val settings = GlobalSettings(RuntimeEnvironment.getApplication())

    @Test
    fun installOrUpdateHoldsUntilTheStoredVersionCodeIs897() {
        // The app's first launch: nothing was stored, so it counts as a new install.
        assertTrue(PAApp.component.userDefaultsProvider.get().isNewInstallOrUpdate)
        // The next launch of the same version is neither.
        assertFalse(UserDefaults(settings).isNewInstallOrUpdate)

        // An older build's code stored: the launch of 897 is an update.
        settings.userDefaultsPrefs.edit().putInt("currentVersionCode", 896).commit()
        assertTrue(UserDefaults(settings).isNewInstallOrUpdate)
    }

    @Test
    fun dailyUsageByCategoryRoundTrips() {
        val defaults = UserDefaults(settings)
        assertEquals(emptyMap<HomeSideMenuFragmentVC.Categories, Usage>(), defaults.dailyUsageByCategory)

        val usage = mapOf(
            HomeSideMenuFragmentVC.Categories.ACADEMY to Usage(120, "2026-12-17"),
            HomeSideMenuFragmentVC.Categories.SELROVEX to Usage(30, "2026-12-17"),
        )
        defaults.dailyUsageByCategory = usage
        assertEquals(usage, UserDefaults(settings).dailyUsageByCategory)
    }
}
