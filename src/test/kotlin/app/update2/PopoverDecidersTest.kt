/*
 * Checks three popover deciders against the app's own component. Each test writes the settings
 * keys straight into shared preferences, then asks the decider. The update popup depends on the
 * newVersionAlert flag and on latestVersionCode being above this build's code. Rate us and save
 * progress both go through markLessonIfUnshown. It takes the lessons already shown and the
 * configured lessons, and its callback records the lesson, so asking again for the same lesson
 * gives false.
 */
package app.update2

import app.backup.BackupProgressCallback
import app.backup.ProgressBackupContext
import app.filter.LessonFilter
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.course.model.BaseCourseEntity
import com.galmefen.piano.keyboard.course.model.Lesson
import com.galmefen.piano.keyboard.course.model.LessonEntityImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The popovers' deciders on the app's own component: the update popup (a version code above this
 * build's 897), rate us and save progress (once, after the lessons the config names).
 */
@RunWith(RobolectricTestRunner::class)
class PopoverDecidersTest {
    /**
     * The deciders get this same settings object, so keys written to its sharedPreferences with
     * commit() are stored before the next line reads them.
     */
    private val component = PAApp.component
    private val settings = component.globalSettingsProvider.get()
    private val userDefaults = component.userDefaultsProvider.get()
    private val courseManager = component.courseManagerProvider.get()

    /** A course of [count] lessons with no tasks. */
    private fun lessons(count: Int): List<Lesson> = (1..count).map {
        // Numbers the lessons from 1, all in section 0. They are also appended to the course
        // manager's lessons, where the filter and the backup context can find them.
        Lesson(LessonEntityImpl("lesson$it", number = it, section = 0,
            pianistLevel = BaseCourseEntity.PianistLevel.BEGINNER, topics = emptyList(), tasks = emptyList()))
    }.also { courseManager.lessons.addAll(it) }

    @Test
    fun updatePopupOnlyForANewerVersionThan897() {
        val decider = AppUpdateDecider(courseManager, settings, userDefaults, component.parseManagerProvider.get(),
            component.usageManagerProvider.get(), component.selrovexManagerProvider.get())
        // 897 is this build's own code and not newer, so even with the alert flag on the popup
        // stays hidden.
        settings.sharedPreferences.edit().putBoolean("newVersionAlert", true).putInt("latestVersionCode", 897).commit()
        assertFalse(decider.shouldPresentUpdatePopup())

        // 898 is one above the build, so the popup is due.
        settings.sharedPreferences.edit().putInt("latestVersionCode", 898).commit()
        assertTrue(decider.shouldPresentUpdatePopup())

        // The flag alone turns the popup off, even while latestVersionCode stays 898.
        settings.sharedPreferences.edit().putBoolean("newVersionAlert", false).commit()
        assertFalse(decider.shouldPresentUpdatePopup())
    }

    @Test
    fun rateUsOnceAfterTheConfiguredLesson() {
        val (first, second) = lessons(2)
        // With "[1]" configured, the test expects the first lesson to be not due and the second to
        // be due.
        settings.sharedPreferences.edit().putString("rateUsAfterLessonNum", "[1]").commit()
        val filter = LessonFilter(courseManager, settings, userDefaults)
        // The list of lessons already shown is read again on each call, so the lesson the callback
        // recorded on the previous call counts.
        fun due(lesson: Lesson) = filter.markLessonIfUnshown(lesson, userDefaults.getRateUsShownAfterLesson(),
            settings.rateUsAfterLessonNum) { userDefaults.addRateUsShownAfterLesson(it) }

        assertFalse(due(first))
        assertTrue(due(second))
        // The second lesson was recorded by the call before, so it is not due again.
        assertFalse(due(second))
    }

    @Test
    fun saveProgressRecordsTheLessonItWasShownAfter() {
        val (first) = lessons(1)
        // The entry holds lesson 0 with task -1, and getSaveProgressAfterLessonIndex reads the
        // lesson from it; the first lesson is expected to match.
        settings.sharedPreferences.edit().putString("saveProgressAfter", """[{"lesson":0,"task":-1}]""").commit()
        val backup = ProgressBackupContext(courseManager, settings, userDefaults, component.parseManagerProvider.get())
        fun due() = backup.markLessonIfUnshown(first, userDefaults.getBackupProgressShownAfterLesson(),
            settings.getSaveProgressAfterLessonIndex(), BackupProgressCallback(backup, 0))

        assertTrue(due())
        // The value recorded is 0, the lesson's index from the config, not the number 1 the lesson
        // carries.
        assertEquals(listOf(0), userDefaults.getBackupProgressShownAfterLesson())
        assertFalse(due())
    }
}
