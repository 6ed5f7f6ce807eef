/*
 * Runs one of three navigation actions on a fragment activity when invoked as a no-argument
 * function, chosen by kind: kind 0 opens the login screen for a result, kind 1 opens the general
 * store link, and any other kind starts the home activity.
 */
package app.backup

import androidx.fragment.app.FragmentActivity
import app.core.DisplayUtils
import com.galmefen.piano.keyboard.login.LoginActivity
import com.galmefen.piano.keyboard.bi.BIManager
import com.galmefen.piano.keyboard.common.ActivityInitiator
import com.galmefen.piano.keyboard.common.PABaseActivity
import com.galmefen.piano.keyboard.extensions.StoreLink

class ActivityAction(@JvmField val activity: FragmentActivity, @JvmField val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        val host = activity
        when (kind) {
            0 -> {
                // Launches the intent built for the save-your-progress context with a capture of the window.
                host.startActivityForResult(
                    LoginActivity.createIntent(
                        host,
                        BIManager.LoginContext.SAVE_YOUR_PROGRESS.value,
                        app.util.ViewUtils.screenshot(host.window.decorView),
                    ),
                    8798
                )
                return Unit
            }

            1 -> {
                DisplayUtils.openStoreLink(host, StoreLink.Endpoint.GENERAL)
                return Unit
            }
        }

        // Reached for any kind other than 0 or 1; returns null when the host is not a
        // PABaseActivity, otherwise whatever startHomeActivity returns.
        return (host as? PABaseActivity)?.startHomeActivity(ActivityInitiator.TASK_PLAYER)
    }
}
