package purchase

import android.app.Dialog
import app.audio.SoundEffectPlayer
import app.audio.SoundEffectPlayer.Sound
import app.update2.ItemProvider
import com.galmefen.piano.keyboard.R

/**
 * The popover shown after a purchase (PABaseActivity.showIapCompletePopupIfNeeded): welcome to
 * premium, with a cheer, and one button that closes it.
 */
class IapCompleteContent(@JvmField val soundFXManager: SoundEffectPlayer) : ItemProvider {
    override fun getTitleRes(): Int? = R.string.popover_iap_complete_title
    override fun getMessageRes(): Int? = R.string.popover_iap_complete_subtitle
    override fun getPositiveButtonRes(): Int? = R.string.popover_iap_complete_button
    override val icon: Int? = R.drawable.ic_popover_premium
    override fun sound(): Sound? = Sound.CROWD

    override fun onPositiveClick(dialog: Dialog) {
        dialog.dismiss()
    }
}
