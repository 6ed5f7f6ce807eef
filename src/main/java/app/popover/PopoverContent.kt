package app.popover

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import app.update2.ItemProvider
import com.galmefen.piano.keyboard.R

/**
 * The account-hold popover ([kind] 12): Google Play holds the subscription because its payment
 * failed. The main button opens the Play subscriptions page to fix the payment; the second closes it.
 */
class PopoverContent(@JvmField val kind: Int) : ItemProvider {
    override fun getTitleRes(): Int? = R.string.popover_account_hold_title
    override fun getMessageRes(): Int? = R.string.popover_account_hold_subtitle
    override fun getPositiveButtonRes(): Int? = R.string.popover_account_hold_button
    override fun getNegativeButtonRes(): Int? = R.string.popover_account_hold_later
    override val icon: Int? = R.drawable.ic_popover_premium

    override fun onPositiveClick(dialog: Dialog) {
        dialog.context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"))
        )
        dialog.dismiss()
    }
}
