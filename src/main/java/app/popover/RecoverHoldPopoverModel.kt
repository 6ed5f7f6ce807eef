package app.popover

import android.app.Dialog
import app.audio.SoundEffectPlayer.Sound
import app.iap.IapManager
import app.update2.ItemProvider
import com.galmefen.piano.keyboard.R

/**
 * The welcome-back popover after an account hold: the subscription's payment went through again.
 * Closing it clears the stored recovery message, so it shows until the user has seen it.
 */
class RecoverHoldPopoverModel(@JvmField val iapManager: IapManager) : ItemProvider {
    override val title: String? = null
    override fun getTitleRes(): Int? = R.string.popover_recover_hold_title
    override fun subtitle(): String? = null
    override fun getMessageRes(): Int? = R.string.popover_recover_hold_subtitle
    override fun primaryButtonText(): String? = null
    override fun getPositiveButtonRes(): Int? = R.string.popover_recover_hold_button
    override fun getNegativeButtonRes(): Int? = null
    override val icon: Int? = R.drawable.ic_popover_premium
    override fun animationRes(): Int? = null
    override fun themeRes(): Int = R.style.PopoverContentTheme
    override fun sound(): Sound? = null
    override fun tabletScale(): Float = 1f
    override fun cancelable(): Boolean = true
    override fun animatedEntrance(): Boolean = false
    override fun loopAnimation(): Boolean = false
    override fun showBackgroundAnimation(): Boolean = true

    override fun onPositiveClick(dialog: Dialog) {
        iapManager.store.userDefaults.showSubscriptionHoldRecoverMessage = false
        iapManager.notifySubscriptionState()
        dialog.dismiss()
    }

    override fun onNegativeClick(dialog: Dialog) {
        dialog.dismiss()
    }
}
