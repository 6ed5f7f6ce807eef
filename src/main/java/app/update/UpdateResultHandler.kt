package app.update

import android.app.Activity
import app.core.UpdateManager
import logging.AppLogger
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.install.model.UpdateAvailability
import com.galmefen.piano.keyboard.inappupdate.InAppUpdateProtocol

/**
 * Handles Play's update info on launch (kind 0, the one the app builds; the first commit's other
 * kind was a copy of the navigation library's fragment observer): [handler] is the completion,
 * [subject] the update manager and [argument] the activity.
 */
class UpdateResultHandler(
    val handler: Any?,
    val subject: Any?,
    val argument: Any?,
    val kind: Int,
) : Function1<Any?, Any?> {
  override fun invoke(p1: Any?): Any? {
    when (kind) {
      0 -> {
        val it = p1 as AppUpdateInfo
        @Suppress("UNCHECKED_CAST")
        val update = handler as Function1<Any?, Any?>

        // Any availability code other than 2 lets the caller continue without updating.
        if (it.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE) {
          // App update is not available
          AppLogger.debug("appUpdate not available")
          update.invoke(InAppUpdateProtocol.NewVersionAlertResult.CONTINUE)

          return Unit
        }

        // An update is available
        val inAppUpdateProtocol = subject as UpdateManager
        val updateAllowed = it.isUpdateTypeAllowed(inAppUpdateProtocol.updateType())
        // When the chosen update type is not permitted for this update, the caller continues
        // instead.
        if (updateAllowed) {
          AppLogger.debug(
            "appUpdate available, starting update flow for " +
              inAppUpdateProtocol.updateType(),
          )

          val type = inAppUpdateProtocol.updateType()
          inAppUpdateProtocol.startUpdateFlow(argument as Activity, it, type, update)
        } else {
          AppLogger.debug(
            "appUpdate available, " + inAppUpdateProtocol.updateType() +
              " update not allowed",
          )

          update.invoke(InAppUpdateProtocol.NewVersionAlertResult.CONTINUE)
        }
        return Unit
      }
    }
    return Unit
  }
}
