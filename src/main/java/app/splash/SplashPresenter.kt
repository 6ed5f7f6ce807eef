package app.splash

import android.app.Activity
import android.app.AlertDialog
import app.update2.PopupPresenter

/**
 * The splash screen's state beside its activity: the popup presenter it shows its dialog through,
 * whether the launch is paused (connectivity lost before it started), and the dialog it shows.
 */
class SplashPresenter {
    lateinit var popupPresenter: PopupPresenter
    var isPaused = false
    private var dialog: AlertDialog? = null

    /**
     * Shows the popup whose button runs [function]; a dialog still showing is dismissed first, so
     * only the newest one stays on screen.
     */
    fun showPopup(activity: Activity, function: () -> Unit) {
        if (dialog?.isShowing == true) dialog?.dismiss()
        val dialog = popupPresenter.createUpdateDialog(activity, function)
        this.dialog = dialog
        dialog?.show()
    }
}
