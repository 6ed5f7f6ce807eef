/*
 * Decides whether an update popup is due by comparing the advertised latest version code from
 * global settings with a fixed build code. It also builds the filters and lazy wrappers that
 * PopupPresenter reads. PopupPresenter uses settingsWrapper for the update flags and taskFilter
 * for input-selection checks.
 */
package app.update2

import app.backup.ProgressBackupContext
import app.course.CourseManager
import app.filter.LessonFilter
import app.filter.PracticeFilter
import app.filter.SelrovexProgressFilter
import logging.AppLogger
import app.settings.SettingsHolder
import app.selrovex.SelrovexManager
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.parse.ParseManager
import com.galmefen.piano.keyboard.usage.UsageManager

class AppUpdateDecider(
    courseManager: CourseManager,
    globalSettings: GlobalSettings,
    userDefaults: UserDefaults,
    parseManager: ParseManager,
    usageManager: UsageManager,
    selrovexManager: SelrovexManager
) {
    /**
     * PopupPresenter.isTaskAllowed reads globalSettings.inputSelectionBefore and
     * userDefaults.inputSourceType through this holder.
     */
    val taskFilter = SettingsHolder(globalSettings, userDefaults)
    val lessonFilter = LessonFilter(courseManager, globalSettings, userDefaults)
    val practiceFilter = PracticeFilter(courseManager, globalSettings, userDefaults)
    val syncFilter = ProgressBackupContext(courseManager, globalSettings, userDefaults, parseManager)
    /**
     * lazyOf wraps a value that already exists, so .value returns the same globalSettings with no
     * deferred work. shouldPresentUpdatePopup and PopupPresenter both read settings through this
     * wrapper.
     */
    val settingsWrapper = lazyOf(globalSettings)
    val selrovexFilter = SelrovexProgressFilter(selrovexManager, userDefaults, courseManager)
    val usageTracker = lazyOf(usageManager)
    val globalSettingsWrapper = lazyOf(globalSettings)
    val iapErrorState = IapErrorState(globalSettings)

    fun shouldPresentUpdatePopup(): Boolean {
        val globalSettings = settingsWrapper.value
        val latestVersionCode = globalSettings.latestVersionCode
        // 897 is the version code of this build
        val shouldPresentUpdatePopup = (globalSettings.newVersionAlert && latestVersionCode > 897)
        val logger = AppLogger.logger
        logger.tag("AppUpdateDecider")
        // The decision and its inputs are logged on every call, under the tag set on the line
        // above.
        logger.log("shouldPresentAppUpdatePopup=$shouldPresentUpdatePopup newVersionAlert: ${globalSettings.newVersionAlert} latestVersionCode: $latestVersionCode buildNumber: 897")
        return shouldPresentUpdatePopup
    }
}
