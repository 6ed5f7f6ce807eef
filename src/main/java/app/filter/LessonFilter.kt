package app.filter

import app.course.CourseManager
import app.update2.AbstractShownTracker
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults

/**
 * Holds the settings and stores the popups shown after a lesson decide with, beside the course
 * positions already shown.
 */
class LessonFilter(
    courseManager: CourseManager,
    @JvmField val settings: GlobalSettings,
    @JvmField val userDefaults: UserDefaults,
) : AbstractShownTracker(courseManager)
