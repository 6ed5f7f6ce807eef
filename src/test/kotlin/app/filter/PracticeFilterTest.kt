/*
 * Builds PracticeFilter from the app component's own settings and user defaults, so the setting
 * written and the shown-style record below reach the filter. "notesUnlockAfter" holds a JSON list
 * of entries, each with a lesson, a task and a style number.
 */
package app.filter

import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.staff.NoteStyle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The note-unlock decision: the style "notesUnlockAfter" names at a position, until it was shown there. */
@RunWith(RobolectricTestRunner::class)
class PracticeFilterTest {
    private val component = PAApp.component
    private val settings = component.globalSettingsProvider.get()
    private val userDefaults = component.userDefaultsProvider.get()
    private val filter = PracticeFilter(component.courseManagerProvider.get(), settings, userDefaults)

    @Test
    fun unlocksTheConfiguredStyleAtTheLessonEndUntilShown() {
        settings.sharedPreferences.edit()
            .putString("notesUnlockAfter", """[{"lesson":2,"task":-1,"noteStyle":4}]""").commit()
        // The first argument is the task and the second the lesson; lesson 1 has no entry, so
        // nothing unlocks.
        assertNull(filter.styleToUnlock(-1, 1))
        // Style number 4 maps to BUBBLE_ALL_SIGNS at task -1 of lesson 2.
        assertEquals(NoteStyle.BUBBLE_ALL_SIGNS, filter.styleToUnlock(-1, 2))

        // The position is given as lesson, task and style, matching the setting; once it is
        // recorded as shown, the same position yields null.
        userDefaults.addNoteStyleShownAfterLesson(GlobalSettings.NoteStylePosition(2, -1, 4))
        assertNull(filter.styleToUnlock(-1, 2))
    }
}
