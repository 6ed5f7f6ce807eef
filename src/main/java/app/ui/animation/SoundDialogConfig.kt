package app.ui.animation

import android.app.Dialog
import app.audio.SoundEffectPlayer
import app.update2.ItemProvider
import com.galmefen.piano.keyboard.R
import app.audio.SoundEffectPlayer.Sound

class SoundDialogConfig(@JvmField val soundFXManager: SoundEffectPlayer) : ItemProvider {

    /**
     * No sound, message, title string or subtitle is supplied; visible text comes only from the
     * resource IDs.
     */
    override val sound: Sound? = null

    override val negativeTextResId: Int? = R.string.text_ok

    override val positiveTextResId: Int? = R.string.text_cancel

    override val message: String? = null

    override val isVisible: Boolean = true

    override val titleResId: Int? = R.string.sound_on_dialog_message

    override val icon: Int? = R.drawable.sound_on

    /**
     * Both buttons only dismiss the dialog; neither triggers any other action.
     */
    override fun onNegative(dialog: Dialog) {
        dialog.dismiss()
    }

    override fun onPositive(dialog: Dialog) {
        dialog.dismiss()
    }

    override fun getSubtitleResId(): Int? {
        return null
    }

    override fun getStyleResId(): Int = R.style.DialogThemeLight

    override fun getTitle(): String? {
        return null
    }

    override fun getSubtitle(): String? {
        return null
    }

    override fun getScale(): Float = 1.2f

    /**
     * Not dismissible yet cancelable; the two flags are reported independently.
     */
    override fun isDismissible(): Boolean = false

    /**
     * Defers to the ItemProvider default.
     */
    override val shouldShowDefault: Boolean
        get() = super.shouldShowDefault

    override fun isEnabled(): Boolean = false

    override fun isCancelable(): Boolean = true

    override fun getIconResId(): Int? {
        return null
    }
}
