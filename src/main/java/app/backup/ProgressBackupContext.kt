/*
 * Groups settings, user defaults and the parse manager behind one owner, passing the course
 * manager on to the AbstractShownTracker base.
 */
package app.backup

import app.course.CourseManager
import app.update2.AbstractShownTracker
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.parse.ParseManager

class ProgressBackupContext(
    courseManager: CourseManager,
    @JvmField val settings: GlobalSettings,
    @JvmField val userDefaults: UserDefaults,
    @JvmField val parseManager: ParseManager,
) : AbstractShownTracker(courseManager)
