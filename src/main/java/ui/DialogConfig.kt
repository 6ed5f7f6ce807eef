package ui

import android.app.Dialog
import app.audio.SoundEffectPlayer.Sound
import app.update2.ItemProvider
import com.galmefen.piano.keyboard.R

/**
 * The save-progress popover shown after a lesson to a user who is not signed in: the main button
 * runs [onSignIn] (the sign-in screen), the second one closes it. [large] (tablets and landscape)
 * draws it 1.2 times larger.
 */
class DialogConfig(@JvmField val large: Boolean, @JvmField val onSignIn: () -> Any?) : ItemProvider {
    override val title: String? = null
    override fun getTitleRes(): Int? = R.string.backup_popover_title
    override fun subtitle(): String? = null
    override fun getMessageRes(): Int? = R.string.backup_popover_subtitle
    override fun primaryButtonText(): String? = null
    override fun getPositiveButtonRes(): Int? = R.string.backup_popover_button
    override fun getNegativeButtonRes(): Int? = R.string.backup_popover_later
    override val icon: Int? = R.drawable.ic_popover_backup
    override fun animationRes(): Int? = null
    override fun themeRes(): Int = R.style.PopoverContentTheme
    override fun sound(): Sound? = null
    override fun tabletScale(): Float = if (large) 1.2f else 1f
    override fun cancelable(): Boolean = true
    override fun animatedEntrance(): Boolean = false
    override fun loopAnimation(): Boolean = false
    override fun showBackgroundAnimation(): Boolean = true

    override fun onPositiveClick(dialog: Dialog) {
        dialog.dismiss()
        onSignIn()
    }

    override fun onNegativeClick(dialog: Dialog) {
        dialog.dismiss()
    }
}
