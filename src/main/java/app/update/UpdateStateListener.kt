/*
 * Handles an AppUpdateInfo passed to invoke. With the immediate type it resumes an update that
 * Play reports as developer-triggered and in progress. With the flexible type and a downloaded
 * install it posts a DispatchRunnable to the UI thread. Other states do nothing, and every path
 * returns Unit.
 */
package app.update

import android.app.Activity
import app.dispatch.DispatchRunnable
import app.core.UpdateManager
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import logging.AppLogger
import com.galmefen.piano.keyboard.common.PABaseActivity
import com.galmefen.piano.keyboard.config.GlobalSettings

class UpdateStateListener(
    val updateManager: UpdateManager,
    val activity: PABaseActivity,
    val showSnackbar: Boolean
) : Function1<Any?, Any?> {
  override fun invoke(p1: Any?): Any? {
    val status = p1 as AppUpdateInfo

    val type = updateManager.updateType()
    val act: Activity = activity
    // Type 1 is an immediate update, 0 a flexible one
    if (type == 1 &&
      status.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
    ) {
      // When a developer-triggered update is already in progress, resume the immediate update
      AppLogger.info(" DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS, starting IMMEDIATE update flow")
      // The type is passed as 1 and the fourth argument as null, unlike the launch path, which
      // passes its completion.
      updateManager.startUpdateFlow(
        act, status, 1, null
      )
    } else if (updateManager.updateType() == 0 &&
      status.installStatus() == InstallStatus.DOWNLOADED
    ) {
      AppLogger.info(" FLEXIBLE update is downloaded and ready to install, notify user with snackbar")
      // A downloaded flexible update is only logged when showSnackbar is false.
      if (!showSnackbar) {
        return Unit
      }
      if ((updateManager.globalSettings as GlobalSettings).newVersionUseGoogleLibrary) {
        // Completes the flow only when the Google library is used
        act.runOnUiThread(DispatchRunnable(5, act, updateManager))
      }
    }
    return Unit
  }
}
