/*
 * Shows a login error dialog for a LoginResult on a LoginActivity. In every mode except 1, it also
 * reports the failure through the auth manager's onSignInError. Mode 0 adds a sync-retry
 * dispatcher and a continue task to the dialog. Mode 1 shows a plain dialog, and the other modes
 * add only the support address.
 */
package app.login.flow

import app.dispatch2.ActionDispatcher
import com.galmefen.piano.keyboard.login.LoginActivity
import com.galmefen.piano.keyboard.login.LoginResult
import app.network.DeferredTask
import com.galmefen.piano.keyboard.config.GlobalSettings

class LoginResultTask(
    val activity: LoginActivity,
    val result: LoginResult,
    val mode: Int
) : Runnable {
    override fun run() {
        val result1 = result
        val activity = activity

        when (mode) {
            0 -> {
                val bitmap = LoginActivity.splashBitmap
                val authManager = activity.authManager
                // Mode 0 hides the loader before the dialog appears, while the other modes hide it
                // afterwards.
                activity.hideLoader()

                val supportMail = (authManager.settings as GlobalSettings).supportMail
                val syncRetry = ActionDispatcher(7, authManager, result1)
                val continueAction = DeferredTask(authManager, activity, result1, 5)
                LoginErrorDialog(activity, result1, syncRetry, continueAction, supportMail).showDialog()

                // A null message or provider is reported as an empty string.
                authManager.onSignInError(
                    result1.message ?: "",
                    result1.provider?.value ?: "",
                    result1.userExisted
                )
            }

            1 -> {
                LoginErrorDialog(activity, result1).showDialog()
                activity.hideLoader()
            }

            else -> {
                val authManager = activity.authManager

                val supportMail = (authManager.settings as GlobalSettings).supportMail
                LoginErrorDialog(activity, result1, supportMail = supportMail).showDialog()
                authManager.onSignInError(
                    result1.message ?: "Declined permissions",
                    result1.provider?.value ?: "",
                    result1.userExisted
                )

                activity.hideLoader()
            }
        }
    }
}
