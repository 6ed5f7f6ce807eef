package app.popover

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import app.audio.SoundEffectPlayer.Sound
import app.update2.ItemProvider
import com.galmefen.piano.keyboard.R

/**
 * The account-hold popover ([kind] 12): Google Play holds the subscription because its payment
 * failed. The main button opens the Play subscriptions page to fix the payment; the second closes it.
 */
class PopoverContent(@JvmField val kind: Int) : ItemProvider {
    override val title: String? = null
    override fun getTitleRes(): Int? = R.string.popover_account_hold_title
    override fun subtitle(): String? = null
    override fun getMessageRes(): Int? = R.string.popover_account_hold_subtitle
    override fun primaryButtonText(): String? = null
    override fun getPositiveButtonRes(): Int? = R.string.popover_account_hold_button
    override fun getNegativeButtonRes(): Int? = R.string.popover_account_hold_later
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
        dialog.context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"))
        )
        dialog.dismiss()
    }

    override fun onNegativeClick(dialog: Dialog) {
        dialog.dismiss()
    }
}
