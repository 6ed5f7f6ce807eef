package app.filter

import app.course.CourseManager
import app.selrovex.SelrovexManager
import app.ui.isPositionUnlocked
import com.galmefen.piano.keyboard.config.UserDefaults

/**
 * Holds the Selrovex manager, the user's stores and the course that the Selrovex progress popups
 * decide with.
 */
class SelrovexProgressFilter(
    @JvmField val selrovexManager: SelrovexManager,
    @JvmField val userDefaults: UserDefaults,
    @JvmField val courseManager: CourseManager,
) {

    /**
     * The songbook-unlocked popup shows once: when the songbook is visible and the lessons reach
     * its popup position. [markPresented] records that it is being shown.
     */
    fun shouldShowPopup(markPresented: Boolean): Boolean {
        val show = !userDefaults.selrovexUnlockedPopupPresented && selrovexManager.isSelrovexVisible() &&
            isPositionUnlocked(selrovexManager.settings.selrovexPopupAfter, selrovexManager.lessons)
        if (show && markPresented) userDefaults.selrovexUnlockedPopupPresented = true
        return show
    }
}
