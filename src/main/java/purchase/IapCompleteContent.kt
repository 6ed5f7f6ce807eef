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
    override val title: String? = null
    override fun getTitleRes(): Int? = R.string.popover_iap_complete_title
    override fun subtitle(): String? = null
    override fun getMessageRes(): Int? = R.string.popover_iap_complete_subtitle
    override fun primaryButtonText(): String? = null
    override fun getPositiveButtonRes(): Int? = R.string.popover_iap_complete_button
    override fun getNegativeButtonRes(): Int? = null
    override val icon: Int? = R.drawable.ic_popover_premium
    override fun animationRes(): Int? = null
    override fun themeRes(): Int = R.style.PopoverContentTheme
    override fun sound(): Sound? = Sound.CROWD
    override fun tabletScale(): Float = 1f
    override fun cancelable(): Boolean = true
    override fun animatedEntrance(): Boolean = false
    override fun loopAnimation(): Boolean = false
    override fun showBackgroundAnimation(): Boolean = true

    override fun onPositiveClick(dialog: Dialog) {
        dialog.dismiss()
    }

    override fun onNegativeClick(dialog: Dialog) {
        dialog.dismiss()
    }
}
