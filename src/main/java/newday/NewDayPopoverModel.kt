package newday

import android.app.Dialog
import app.ui.replacePlaceholder
import app.update2.ItemProvider
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.iap.model.IapStylesData
import com.galmefen.piano.keyboard.usage.UsageManager

/**
 * The popover of a free user's new day: the daily minutes are back. The main button closes it,
 * the second one (the caller's action) goes to the paywall. [large] (tablets and large screens)
 * draws it 1.2 times larger.
 */
class NewDayPopoverModel(@JvmField val usageManager: UsageManager, @JvmField val large: Boolean) : ItemProvider {
    override fun getTitleRes(): Int? = R.string.popover_new_day_title

    /** Today's minutes, read when the popover is built. */
    override fun subtitle(): String? = PAApp.component.appContext.getString(R.string.popover_new_day_subtitle).replacePlaceholder(
        IapStylesData.ReplaceableContent.MINUTES,
        usageManager.getMinutesUntilLockTime().toString(),
    )

    override fun getMessageRes(): Int? = null
    override fun getPositiveButtonRes(): Int? = R.string.popover_new_day_button
    override fun getNegativeButtonRes(): Int? = R.string.popover_new_day_premium_button
    override val icon: Int? = R.drawable.ic_popover_new_day
    override fun tabletScale(): Float = if (large) 1.2f else 1f

    override fun onPositiveClick(dialog: Dialog) {
        dialog.dismiss()
    }
}
