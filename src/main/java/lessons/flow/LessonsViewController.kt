/*
 * Holds the lessons screen's injected settings, lesson list and services, and uses them to pick a
 * starting level, show an update popover and open the purchase screen. The lateinit fields must be
 * assigned before any method that reads them runs, or that access throws.
 */
package lessons.flow

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import app.course.CourseManager
import com.galmefen.piano.keyboard.course.model.Lesson
import app.dispatch2.ActionDispatcher
import app.iap.IapManager
import logging.AppLogger
import app.popover.PopoverDialog
import app.popup2.DelegateHolder
import app.update2.PopupPresenter
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.iap.model.IapConfigParams

class LessonsViewController {
    lateinit var globalSettings: GlobalSettings
    lateinit var userDefaults: UserDefaults

    var levels: List<Lesson> = emptyList()
    lateinit var courseManager: CourseManager

    lateinit var iapManager: IapManager
    lateinit var popupPresenter: PopupPresenter

    fun resolveStartLevelIndex(): Int {
        val allLevelsNumber = levels.size
        val lastAvailableIndex = globalSettings.lastAvailableLevelIndex

        // Uses the stored index only within 1..size-1 and otherwise returns size. With 10 levels,
        // a stored 4 gives 4, while 0 or 12 gives 10.
        return if (lastAvailableIndex < 1 || lastAvailableIndex >= allLevelsNumber) {
            allLevelsNumber
        } else {
            lastAvailableIndex
        }
    }

    fun showPopup(activity: Activity?) {
        // Skips display when there is no live activity to host the dialog.
        if (activity == null || activity.isFinishing) {
            return
        }

        val presenter = popupPresenter
        if (presenter.decider.selrovexFilter.shouldShowPopup(true)) {
            val dialog = PopoverDialog(
                DelegateHolder(ActionDispatcher(11, presenter, activity)),
                activity,
                presenter.inAppUpdateService,
            )
            dialog.configure()
            dialog.show()
        }
    }

    fun launchIap(
        activity: FragmentActivity,
        iapAction: IapConfigParams.IapAction,
        iapContext: String,
    ): Boolean {
        AppLogger.log("event: $iapAction from: $activity")
        // Returns whatever showIapScreen reports.
        return iapManager.showIapScreen(activity, iapContext, iapAction)
    }
}
