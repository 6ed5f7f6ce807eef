package app.popover

import android.app.Dialog
import app.iap.IapManager
import app.update2.ItemProvider
import com.galmefen.piano.keyboard.R

/**
 * The welcome-back popover after an account hold: the subscription's payment went through again.
 * Closing it clears the stored recovery message, so it shows until the user has seen it.
 */
class RecoverHoldPopoverModel(@JvmField val iapManager: IapManager) : ItemProvider {
    override fun getTitleRes(): Int? = R.string.popover_recover_hold_title
    override fun getMessageRes(): Int? = R.string.popover_recover_hold_subtitle
    override fun getPositiveButtonRes(): Int? = R.string.popover_recover_hold_button
    override val icon: Int? = R.drawable.ic_popover_premium

    override fun onPositiveClick(dialog: Dialog) {
        iapManager.store.userDefaults.showSubscriptionHoldRecoverMessage = false
        iapManager.notifySubscriptionState()
        dialog.dismiss()
    }
}
