package app.alert

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.inappupdate.InAppUpdateProtocol.NewVersionAlertResult

/**
 * The app's own new-version alert (used when the config turns the Google library off): the
 * config's new-version message, an update button that opens the app's store page, and, when the
 * update may be skipped, a close button that lets the user continue.
 */
class AlertSettingsWrapper(val globalSettings: GlobalSettings) {

    /**
     * Shows the alert on [activity]. Update reports FORCE_UPDATE for a forced update (so the check
     * runs again) and CONTINUE otherwise; close reports CONTINUE.
     */
    fun presentUpdatePopup(activity: Activity, forceUpdate: Boolean, completion: (NewVersionAlertResult) -> Unit) {
        if (activity.isFinishing) return
        val builder = AlertDialog.Builder(activity)
            .setTitle(R.string.new_update_available)
            .setMessage(globalSettings.newVersionMessage)
            .setCancelable(false)
            .setPositiveButton(R.string.action_update) { _, _ ->
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
                completion(if (forceUpdate) NewVersionAlertResult.FORCE_UPDATE else NewVersionAlertResult.CONTINUE)
            }
        if (!forceUpdate) {
            builder.setNegativeButton(R.string.close) { _, _ -> completion(NewVersionAlertResult.CONTINUE) }
        }
        builder.show()
    }
}
