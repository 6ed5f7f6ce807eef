package com.galmefen.piano.keyboard.popover

import android.os.Looper
import android.telephony.TelephonyManager
import android.widget.Button
import android.widget.TextView
import app.popover.PopoverDialog
import com.callavex.bi.BiReportManager
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.home.HomeActivity
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragmentVC.Categories
import com.galmefen.piano.keyboard.lessons.LessonsFragment
import com.galmefen.piano.keyboard.splash.SplashActivity
import com.galmefen.piano.keyboard.tasks.player.TaskPlayerActivity
import com.galmefen.piano.keyboard.tasks.summary.TaskSummaryFragment
import com.galmefen.piano.keyboard.usage.UsageLockScreenFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The popovers a new user meets, each through the app's own path after a real launch: the new day's
 * at the end of the lock countdown, the update popup, the songbook's opening after a task, rate us and save
 * progress after a lesson.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class PopoversTest {
    @After
    fun launchFlagOffAndClockBack() {
        PAApp.launchCompleted = false
        BiReportManager.instance.serverTime.offsetMillis -= clockMoved
    }

    private var clockMoved = 0L

    private fun moveClock(millis: Long) {
        BiReportManager.instance.serverTime.offsetMillis += millis
        clockMoved += millis
    }

    /** Runs the main looper for [millis], in steps that leave the player's threads their time. */
    private fun idle(millis: Long) = repeat((millis / 100).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    }

    private fun launch() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 30_000
        while (shadowOf(splash).nextStartedActivity == null && System.currentTimeMillis() < end) idle(100)
    }

    /** The title and text of the popover on screen. */
    private fun popoverTexts(): List<String> = ShadowDialog.getLatestDialog().let { dialog ->
        listOf(R.id.popover_title, R.id.popover_subtitle).map { dialog.findViewById<TextView>(it).text.toString() }
    }

    @Test
    fun theLockEndsAtMidnightWithTheNewDayPopover() {
        launch()
        val component = PAApp.component
        component.globalSettingsProvider.get().sharedPreferences.edit()
            .putString("nonPremiumUsageMethod", "time").putInt("dailyAccessTime", 60).commit()
        // a returning user (the app counts one launch per start)
        component.userDefaultsProvider.get().incrementLaunchCount()
        val usage = component.usageManagerProvider.get()
        usage.resetDailyUsageIfNeeded()
        usage.increaseDailyUsageBy(61, Categories.ACADEMY)

        // ten seconds before midnight by the app's clock (the device's, moved by the BI server's)
        moveClock((usage.getSecondsUntilNewDailyTime() - 10) * 1000L)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val host = home.supportFragmentManager.fragments.first { it.childFragmentManager.fragments.isNotEmpty() }
        val lessons = host.childFragmentManager.primaryNavigationFragment as LessonsFragment
        assertTrue(lessons.childFragmentManager.findFragmentById(R.id.lessons_lock_screen_container) is UsageLockScreenFragment)

        // the countdown runs out at midnight
        moveClock(11_000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertNull(lessons.childFragmentManager.findFragmentById(R.id.lessons_lock_screen_container))
        assertEquals(listOf("A new day of practice!", "Your 1 free minutes are back."), popoverTexts())
    }

    @Test
    fun aNewerVersionInTheConfigGetsTheUpdatePopupAtLaunch() {
        // the stubs' config names version 898 for New Zealand's SIM cards
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimCountryIso("nz")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 30_000
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) idle(100)
        val alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(listOf("A new version is available", "Version 1.5.1 is out: update to keep playing."),
            listOf(alert.title.toString(), alert.message.toString()))
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    /** Lesson 1's tasks done, "next" on its last one: the lesson summary's popover, [config] naming that lesson. */
    private fun lessonSummaryPopover(config: Pair<String, String>): List<String> {
        launch()
        val component = PAApp.component
        component.globalSettingsProvider.get().sharedPreferences.edit().putString(config.first, config.second).commit()
        val lesson = component.courseManagerProvider.get().lessons[0]
        lesson.tasks.forEach { it.complete() }
        val intent = TaskPlayerActivity.makeIntent(RuntimeEnvironment.getApplication(), lesson.tasks.last().uid, "academy", false)
        // frames only as the clock runs (the player draws every frame)
        ShadowChoreographer.setPaused(true)
        val player = Robolectric.buildActivity(TaskPlayerActivity::class.java, intent).setup().get()
        idle(1000)
        // the task overlay's "next" on the lesson's last task
        player.goToNext()
        idle(4000)
        return popoverTexts()
    }

    @Test
    fun theSongbookIsOpenPopoverOnHomeAfterTheFirstTaskShowsItsPanelAndItsButtonClosesIt() {
        launch()
        // The first task played to its summary unlocks the second, where the songbook and its popover come.
        ShadowChoreographer.setPaused(true)
        val intent = TaskPlayerActivity.makeIntent(RuntimeEnvironment.getApplication(), "task-intro-video", "academy", false)
        val player = Robolectric.buildActivity(TaskPlayerActivity::class.java, intent).setup().get()
        val end = System.currentTimeMillis() + 30_000
        while (player.supportFragmentManager.findFragmentByTag(TaskSummaryFragment::class.java.name) == null && System.currentTimeMillis() < end) idle(100)
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        idle(1000)

        val dialog = ShadowDialog.getLatestDialog() as PopoverDialog
        assertTrue(dialog.binding.panel.isShown)
        assertEquals(listOf("The songbook is open!", "Play real songs with what you have learned."), popoverTexts())
        val open = dialog.binding.leftButton as Button
        assertEquals(listOf("Open the songbook", "Later"), listOf(open, dialog.binding.rightButton as Button).map { it.text.toString() })
        open.performClick()
        idle(100)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun rateUsAfterTheConfiguredLesson() {
        assertEquals(listOf("Enjoying the lessons?", "A rating in the store helps other players find us."),
            lessonSummaryPopover("rateUsAfterLessonNum" to "[0]"))
    }

    @Test
    fun saveProgressAfterTheConfiguredLessonForAnAnonymousUser() {
        assertEquals(listOf("Save your progress", "Sign in so your progress is kept on all your devices."),
            lessonSummaryPopover("saveProgressAfter" to """[{"lesson":0,"task":-1}]"""))
    }
}
