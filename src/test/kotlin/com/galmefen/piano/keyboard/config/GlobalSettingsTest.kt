/*
 * Checks GlobalSettings on the Robolectric application in two ways. First, values written through
 * one instance are seen by a second instance. Second, each getter returns a built-in default when
 * nothing is stored and converts values written through setSetting into its own type: a double
 * becomes a float or milliseconds, JSON becomes a Position or a list, and a string or int becomes
 * an enum. It falls back to the default when a value cannot be mapped. Both instances in a test
 * share one application's storage, so every cross-instance check goes through stored values.
 */
package com.galmefen.piano.keyboard.config

import com.galmefen.piano.keyboard.boarding.OnBoardingType
import com.galmefen.piano.keyboard.usage.UsageMethod
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Robolectric supplies a working Android Context on the JVM, so the settings' storage behaves as
 * on a device.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // the settings need no more of the app
class GlobalSettingsTest {
    /**
     * Each call builds a separate instance on the same application, so one instance can only see
     * another's writes through storage.
     */
    private fun newSettings() = GlobalSettings(RuntimeEnvironment.getApplication())

    @Test
    fun abTestNameAndActiveGroupReadTheStoredValues() {
        val settings = newSettings()
        assertNull(settings.abTestName)
        assertFalse(settings.isUserTesterActiveGroup)

        settings.updateLocalABTest("campaign", true)
        // A new instance reads what the first one stored.
        val reread = newSettings()
        assertEquals("campaign", reread.abTestName)
        assertTrue(reread.isUserTesterActiveGroup)

        // The remote config writes the group flag under the same key.
        settings.setSetting("ABTestActiveGroup", false)
        // reread was built before this write and still sees it, so this getter reads storage on
        // each access rather than a value taken at construction.
        assertFalse(reread.isUserTesterActiveGroup)
        // A null name removes it; the group flag is kept apart.
        settings.setUserTesterActiveGroup(true)
        // The flag is set to true first, so the later assertion shows that clearing the name does
        // not reset the flag.
        settings.setAbTestName(null)
        assertNull(reread.abTestName)
        assertTrue(reread.isUserTesterActiveGroup)
    }

    @Test
    fun absentValuesGiveTheDefaultsAndStoredValuesWin() {
        val settings = newSettings()
        assertEquals(1, settings.latestVersionCode)
        assertTrue(settings.newVersionUseGoogleLibrary)
        assertEquals(0.55f, settings.noteStopTimeWindow)
        assertEquals(2000L, settings.xmlHintTime)
        assertEquals(GlobalSettings.Position(0, 1), settings.inputSelectionBefore)
        assertEquals(listOf("SM-G975F"), settings.openSLdevices)
        assertEquals(UsageMethod.LESSON, settings.nonPremiumUsageMethod)
        assertEquals(OnBoardingType.DEFAULT_LANDSCAPE, settings.onboardingType)

        settings.setSetting("latestVersionCode", 900)
        settings.setSetting("newVersionUseGoogleLibrary", false)
        // Only the late-touch key is written; noteStopTimeWindow has no key of its own here.
        settings.setSetting("noteLateTouchTimeWindow", 0.4)
        // A stored 1.5 is read back as 1500L, so xmlHintTime turns seconds into milliseconds.
        settings.setSetting("xmlHintTime", 1.5)
        // The object's lesson and task fields become the two fields of Position, in that order.
        settings.setSetting("inputSelectionBefore", JSONObject(mapOf("lesson" to 2, "task" to 3)))
        // An empty array is kept as an empty list; it does not fall back to the default device
        // list.
        settings.setSetting("openSLdevices", JSONArray())
        settings.setSetting("nonPremiumUsageMethod", "time")
        settings.setSetting("onboardingType", 3)
        assertEquals(900, settings.latestVersionCode)
        assertFalse(settings.newVersionUseGoogleLibrary)
        // The stop window follows the late-touch window while it has no value of its own.
        assertEquals(0.4f, settings.noteStopTimeWindow)
        assertEquals(1500L, settings.xmlHintTime)
        assertEquals(GlobalSettings.Position(2, 3), settings.inputSelectionBefore)
        assertEquals(emptyList<String>(), settings.openSLdevices)
        assertEquals(UsageMethod.TIME, settings.nonPremiumUsageMethod)
        assertEquals(OnBoardingType.CHAT, settings.onboardingType)

        // Values the getters cannot map fall back to the defaults.
        settings.setSetting("onboardingType", 9)
        settings.setSetting("nonPremiumUsageMethod", "minutes")
        assertEquals(OnBoardingType.DEFAULT_LANDSCAPE, settings.onboardingType)
        assertEquals(UsageMethod.LESSON, settings.nonPremiumUsageMethod)
    }
}
