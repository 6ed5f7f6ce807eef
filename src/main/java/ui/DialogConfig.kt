package ui

import android.app.Dialog
import app.update2.ItemProvider
import com.galmefen.piano.keyboard.R

/**
 * The save-progress popover shown after a lesson to a user who is not signed in: the main button
 * runs [onSignIn] (the sign-in screen), the second one closes it. [large] (tablets and landscape)
 * draws it 1.2 times larger.
 */
class DialogConfig(@JvmField val large: Boolean, @JvmField val onSignIn: () -> Any?) : ItemProvider {
    override fun getTitleRes(): Int? = R.string.backup_popover_title
    override fun getMessageRes(): Int? = R.string.backup_popover_subtitle
    override fun getPositiveButtonRes(): Int? = R.string.backup_popover_button
    override fun getNegativeButtonRes(): Int? = R.string.backup_popover_later
    override val icon: Int? = R.drawable.ic_popover_backup
    override fun tabletScale(): Float = if (large) 1.2f else 1f

    override fun onPositiveClick(dialog: Dialog) {
        dialog.dismiss()
        onSignIn()
    }
}
