/*
 * Runs as a Runnable for IapActivity, with the kind choosing the work. Kind 0 sets
 * purchaseInProgress, calls CommonUtils.animateRotation on the iapBackground view with an
 * IapLayoutCallback, and posts the activity's refreshRunnable. Any other kind ends a restore. It
 * hides the progress overlay and shows the already-registered dialog when a presenter exists and
 * the activity is not finishing. It then enables the restore button again.
 */
package app.iap

import android.app.AlertDialog
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.dispatch.DialogCloseListener
import app.util.CommonUtils
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.iap.IapActivity

class IapTask(
    private val activity: IapActivity,
    private val kind: Int
) : Runnable {
    override fun run() {
        when(kind) {
            0 -> {
                // Nothing here clears the flag, so later kind 0 runs do nothing until other code
                // resets it.
                if (!activity.purchaseInProgress) {
                    activity.purchaseInProgress = true

                    val cover = activity.binding.root.findViewById<ConstraintLayout>(R.id.iapBackground)

                    CommonUtils.animateRotation(
                        cover,
                        5f,
                        50,
                        IapLayoutCallback(
                            cover,
                            activity,
                            5
                        )
                    )

                    // Handler.postDelayed takes milliseconds, so the refresh runs 3 seconds later.
                    activity.handler.postDelayed(activity.refreshRunnable, 3000)
                }
            }
            else -> {
                val cover = activity.binding.root.findViewById<ConstraintLayout>(R.id.progress_overlay)
                val textViewRestore = activity.binding.root.findViewById<TextView>(R.id.restore_purchase_button)
                cover?.let { app.util.ViewUtils.setVisibleOrGone(it, false) }

                //show dialog if presenter is not null
                activity.presenter?.let {
                    // The dialog is skipped while the activity is finishing, since its window is
                    // being torn down.
                    if (activity.isFinishing.not()) {
                        val subscriptionPlanTitle = activity.resources.getString(R.string.iap_manager_subscription_plan)
                        val registeredAlerady = activity.resources.getString(R.string.iap_pa_manager_restore_registered_already, subscriptionPlanTitle)
                        AlertDialog.Builder(activity)
                            .setTitle(R.string.iap_pa_manager_administrator_title)
                            .setMessage(registeredAlerady)
                            .setPositiveButton(R.string.pa_global_ok, DialogCloseListener(1))
                            .create()
                            .show()
                    }
                }
                // The button is enabled whether or not a dialog was shown.
                textViewRestore?.isEnabled = true
            }
        }


    }

}
