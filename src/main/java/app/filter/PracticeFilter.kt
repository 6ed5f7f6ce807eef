package app.filter

import app.course.CourseManager
import app.update2.AbstractShownTracker
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.staff.NoteStyle

/**
 * Holds the settings and stores the popups shown after a practice decide with, beside the course
 * positions already shown.
 */
class PracticeFilter(
    courseManager: CourseManager,
    @JvmField val settings: GlobalSettings,
    @JvmField val userDefaults: UserDefaults,
) : AbstractShownTracker(courseManager) {

    /**
     * The note style that "notesUnlockAfter" unlocks at this position (task -1 is the lesson's
     * end) and that was not shown there yet, or null.
     */
    fun styleToUnlock(taskIndex: Int, lessonIndex: Int): NoteStyle? {
        val position = GlobalSettings.Position(lessonIndex, taskIndex)
        val shown = if (taskIndex == -1) userDefaults.getNoteStyleShownAfterLesson() else userDefaults.getNoteStyleShownAfterTask()
        val unlock = settings.noteStyleAfter.firstOrNull { position == it } ?: return null
        if (shown?.contains(unlock) == true) return null
        return NoteStyle.fromNumber(unlock.noteStyle)
    }
}
