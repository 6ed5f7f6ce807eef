package app.core

import android.app.Dialog
import app.audio.SoundEffectPlayer
import app.update2.ItemProvider
import com.galmefen.piano.keyboard.R

/**
 * The content of two small yes/no popovers, chosen by [kind]: 0 asks for a store rating (yes opens
 * the store through [onYesClick]); 1 offers to fast-forward a lesson (yes runs [onYesClick]). The
 * second button only closes. [isTablet] enlarges the popover on large or landscape screens.
 */
class TypedHolder(
    @JvmField val isTablet: Boolean,
    @JvmField val onYesClick: () -> Any?,
    @JvmField val kind: Byte = 1,
) : ItemProvider {

    override val title: String?
        get() = null

    override fun getTitleRes(): Int? = if (kind.toInt() == 0) R.string.rate_us_title else R.string.fast_forward_title

    override fun subtitle(): String? = defaultSubtitle()

    override fun getMessageRes(): Int? = if (kind.toInt() == 0) R.string.rate_us_message else R.string.fast_forward_message

    override fun primaryButtonText(): String? = defaultPrimaryButtonText()

    override fun getPositiveButtonRes(): Int? = if (kind.toInt() == 0) R.string.rate_us_rate else R.string.yes

    override fun getNegativeButtonRes(): Int? = if (kind.toInt() == 0) R.string.later else R.string.no

    override val icon: Int?
        get() = null

    override fun animationRes(): Int? = null

    override fun themeRes(): Int = R.style.DialogThemeLight

    override fun sound(): SoundEffectPlayer.Sound? = null

    override fun tabletScale(): Float = if (isTablet) 1.2f else 1.0f

    override fun cancelable(): Boolean = true

    override fun animatedEntrance(): Boolean = false

    override fun loopAnimation(): Boolean = false

    override fun showBackgroundAnimation(): Boolean = false

    override fun onPositiveClick(dialog: Dialog) {
        dialog.dismiss()
        onYesClick()
    }

    override fun onNegativeClick(dialog: Dialog) {
        dialog.dismiss()
    }
}
