package app.filter

import app.course.CourseManager
import app.selrovex.SelrovexManager
import com.galmefen.piano.keyboard.config.UserDefaults

/**
 * Holds the Selrovex manager, the user's stores and the course that the Selrovex progress popups
 * decide with.
 */
class SelrovexProgressFilter(
    @JvmField val selrovexManager: SelrovexManager,
    @JvmField val userDefaults: UserDefaults,
    @JvmField val courseManager: CourseManager,
)
