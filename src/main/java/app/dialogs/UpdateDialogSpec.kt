package app.dialogs

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import app.actions.ContinueFunTextPlay
import app.core.DisplayUtils
import app.update2.ItemProvider
import app.update2.PopupPresenter
import app.audio.SoundEffectPlayer
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.extensions.StoreLink

/**
 * The app's own update popup (kind 4): the config's new-version texts, an update button that opens
 * the store, and, unless the update is forced ([clear]), a second button that goes on ([primary]).
 * [showPopup] is the splash's update dialog (SplashPresenter's role merged here): there [primary] holds
 * the PopupPresenter and [secondary] the dialog on screen.
 */
class UpdateDialogSpec : ItemProvider {
    @JvmField val kind: Int
    @JvmField var primary: Any? = null
    @JvmField var secondary: Any? = null
    @JvmField var clear: Boolean = false

    constructor(ack: ContinueFunTextPlay, globalSettings: GlobalSettings, clear: Boolean) {
        kind = 4
        primary = ack
        secondary = globalSettings
        this.clear = clear
    }

    fun showPopup(activity: Activity, function: () -> Unit) {
        // Any dialog still showing is dismissed before the field is replaced, so only the newest
        // one stays on screen.
        if ((secondary as AlertDialog?)?.isShowing == true) (secondary as AlertDialog?)?.dismiss()
        val popupPresenter = primary as PopupPresenter?
            ?: throw UninitializedPropertyAccessException("lateinit property popupPresenter has not been initialized")
        val dialog = popupPresenter.createUpdateDialog(activity, function)
        secondary = dialog
        dialog?.show()
    }

    override fun loopAnimation(): Boolean {
        return false
    }

    override fun cancelable(): Boolean {
        return false
    }

    override val title: String?
        get() = (secondary as GlobalSettings).newVersionMessage

    override fun subtitle(): String? {
        return (secondary as GlobalSettings).newVersionDetails
    }

    override fun hasSecondaryButton(): Boolean {
        // A forced update (clear) offers no second button to skip it.
        return !clear
    }

    override fun tabletScale(): Float {
        return 1.0f
    }

    override fun primaryButtonText(): String? {
        return "Update Now"
    }

    override fun themeRes(): Int {
        return 2132017976
    }

    override fun onPositiveClick(dialog: Dialog) {
        DisplayUtils.openStoreLink(dialog.context, StoreLink.Endpoint.GENERAL)
    }

    override val icon: Int?
        get() = null

    override fun getTitleRes(): Int? {
        return 2131951658
    }

    override fun animationRes(): Int? {
        return null
    }

    override fun getNegativeButtonRes(): Int? {
        return null
    }

    override fun getPositiveButtonRes(): Int? {
        return null
    }

    override fun sound(): SoundEffectPlayer.Sound? {
        return null
    }

    override fun showBackgroundAnimation(): Boolean {
        return false
    }

    override fun onNegativeClick(dialog: Dialog) {
        dialog.dismiss()
        (primary as ContinueFunTextPlay).invoke()
    }

    override fun animatedEntrance(): Boolean {
        return false
    }

    override fun getMessageRes(): Int? {
        return null
    }


}
