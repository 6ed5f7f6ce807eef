/*
 * Supplies the fixed content and behaviour of a sound-on dialog to the popover system. It has a
 * light theme, an icon, a title resource and an animated entrance that plays once. It has no
 * sound, subtitle, message or animation resource, and the dialog can be cancelled.
 */
package app.ui.animation

import android.app.Dialog
import app.audio.SoundEffectPlayer
import app.update2.ItemProvider
import com.galmefen.piano.keyboard.R
import app.audio.SoundEffectPlayer.Sound

class SoundDialogConfig(@JvmField val soundFXManager: SoundEffectPlayer) : ItemProvider {

    override fun sound(): Sound? = null

    /**
     * The negative button shows text_ok and the positive button shows text_cancel; both click
     * handlers just dismiss the dialog.
     */
    override fun getNegativeButtonRes(): Int? = R.string.text_ok

    override fun getPositiveButtonRes(): Int? = R.string.text_cancel

    override fun subtitle(): String? = null

    override fun animatedEntrance(): Boolean = true

    override fun getTitleRes(): Int? = R.string.sound_on_dialog_message

    override val icon: Int? = R.drawable.sound_on

    override fun onNegativeClick(dialog: Dialog) {
        dialog.dismiss()
    }

    override fun onPositiveClick(dialog: Dialog) {
        dialog.dismiss()
    }

    override fun getMessageRes(): Int? {
        return null
    }

    override fun themeRes(): Int = R.style.DialogThemeLight

    override val title: String? = null

    override fun primaryButtonText(): String? {
        return null
    }

    /**
     * Sizes the dialog at 1.2 times normal on tablets.
     */
    override fun tabletScale(): Float = 1.2f

    /**
     * Played once; cancelable.
     */
    override fun loopAnimation(): Boolean = false

    /**
     * Uses the interface's default result unchanged.
     */
    override fun hasSecondaryButton(): Boolean = super.hasSecondaryButton()

    override fun showBackgroundAnimation(): Boolean = false

    override fun cancelable(): Boolean = true

    override fun animationRes(): Int? {
        return null
    }
}
