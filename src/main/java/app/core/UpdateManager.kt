package app.core

import android.app.Activity
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.inappupdate.InAppUpdateProtocol.NewVersionAlertResult

/**
 * The Google in-app update side: Play Core's update manager (set only when the config asks for the
 * Google library), the update type the config implies, and the start of the update flow, whose
 * result comes back to the activity under request code 1780.
 */
class UpdateManager(val globalSettings: GlobalSettings) {
    var appUpdateManager: AppUpdateManager? = null

    /**
     * An update the user may skip is flexible; one they may not is immediate.
     */
    fun updateType(): Int =
        if (globalSettings.newVersionAllowSkip) AppUpdateType.FLEXIBLE else AppUpdateType.IMMEDIATE

    /**
     * Starts Play's update flow for [info]; when it cannot start, [completion] gets CONTINUE.
     */
    fun startUpdateFlow(activity: Activity, info: AppUpdateInfo, type: Int, completion: ((Any?) -> Any?)?) {
        val started = appUpdateManager?.startUpdateFlowForResult(info, type, activity, 1780) == true
        if (!started) {
            completion?.invoke(NewVersionAlertResult.CONTINUE)
        }
    }
}
