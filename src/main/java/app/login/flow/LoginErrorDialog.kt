/*
 * Builds and shows a non-cancelable alert for a failed login, with its title, message and buttons
 * chosen from the LoginResult. ERROR_SYNC_USER is the only result that gets a second button. Both
 * buttons use a DismissActionListener bound to this object, and syncRetry and continueAction are
 * kept as public fields.
 */
package app.login.flow

import app.dispatch2.ActionDispatcher
import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.galmefen.piano.keyboard.login.LoginResult
import app.network.DeferredTask

class LoginErrorDialog(
    val dialogContext: Context,
    @JvmField val loginResult: LoginResult,
    @JvmField val syncRetry: ActionDispatcher? = null,
    @JvmField val continueAction: DeferredTask? = null,
    supportMail: String? = null
) : AlertDialog(dialogContext, 0) {

    val titleRes: Int = when (loginResult) {
        LoginResult.ERROR_SYNC_USER -> 2131951971
        else -> 2131951704
    }

    /**
     * The message is fixed when the dialog is built. For other results with a null message, the
     * generic text is used, followed by ":\n " and the support address when one is given. For
     * example, supportMail "x" gives the generic text, then ":\n x".
     */
    val message: String = when (loginResult) {
        LoginResult.ERROR_SYNC_USER -> dialogContext.getString(2131951970)
        // The wrong-code error reads as the fixed text, a space, the result message, then a period.
        LoginResult.WRONG_VERIFICATION_CODE ->
            dialogContext.getString(2131951664) + " " + loginResult.message + "."
        else -> loginResult.message ?: (dialogContext.getString(2131951749) + (supportMail?.let { ":\n $it" } ?: ""))
    }

    fun showDialog() {
        val builder = AlertDialog.Builder(dialogContext)
        builder.setTitle(titleRes)
        builder.setIcon(2131689472)
        builder.setMessage(message)

        val positiveTextRes = when (loginResult) {
            LoginResult.ERROR_SYNC_USER -> 2131951700
            LoginResult.ERROR -> 2131951658
            else -> 2131951684
        }

        // Listener mode 0 handles the positive button, mode 1 the negative one
        val buttonsBuilder = builder.setPositiveButton(positiveTextRes, DismissActionListener(this, 0))
        // Back and outside taps cannot close the dialog, so the user must choose a button.
        buttonsBuilder.setCancelable(false)

        if (loginResult == LoginResult.ERROR_SYNC_USER) {
            buttonsBuilder.setNegativeButton(2131951658, DismissActionListener(this, 1))
        }

        // The dialog shown is a new one created by the builder, not this AlertDialog instance.
        buttonsBuilder.create().show()
    }
}
