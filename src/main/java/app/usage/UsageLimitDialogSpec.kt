/*
 * Describes a popup for the shared dialog provider: a fixed icon and title resource, a subtitle
 * that shows the minutes left before lock time, and two buttons labelled from resources that both
 * just close it. The dialog can be cancelled, and enlarged raises its tablet scale.
 */
package app.usage

import android.app.Dialog
import app.di.AppComponent
import app.intent.DefaultsHelper
import app.support.AppHolder
import app.ui.replacePlaceholder
import app.update2.ItemProvider
import com.galmefen.piano.keyboard.PAApp
import app.audio.SoundEffectPlayer
import com.galmefen.piano.keyboard.iap.model.IapStylesData
import com.galmefen.piano.keyboard.usage.UsageManager

class UsageLimitDialogSpec(@JvmField val usageManager: UsageManager, @JvmField val enlarged: Boolean) : ItemProvider {

    override val icon: Int?
        get() = 2131231130

    override val title: String?
        get() = null

    override fun subtitle(): String? {
        // The string is built on every call, so the minute count is current whenever the subtitle
        // is read. Example: with 5 minutes until lock time, the MINUTES placeholder becomes "5".
        val string = (PAApp.component.appContext as PAApp).getString(2131951720)
        return string.replacePlaceholder(
                IapStylesData.ReplaceableContent.MINUTES,
                usageManager.getMinutesUntilLockTime().toString())
    }

    override fun primaryButtonText(): String? {
        // No literal text; the button labels come from getPositiveButtonRes and
        // getNegativeButtonRes.
        return null
    }

    override fun themeRes(): Int {
        return 2132017976
    }

    override fun onPositiveClick(dialog: Dialog) {
        dialog.dismiss()
    }

    override fun getTitleRes() : Int?{
        return 2131951719
    }

    override fun animationRes(): Int? {
        return null
    }

    override fun getNegativeButtonRes(): Int? {
        return 2131951717
    }

    override fun getPositiveButtonRes(): Int? {
        return 2131951718
    }

    override fun sound(): SoundEffectPlayer.Sound? {
        return null
    }

    override fun loopAnimation(): Boolean {
        return false
    }

    override fun showBackgroundAnimation(): Boolean {
        return false
    }

    override fun cancelable(): Boolean {
        return true
    }

    override fun hasSecondaryButton(): Boolean {
        // The shared default: a second button when it has a text.
        return DefaultsHelper.hasSecondaryButton(this)
    }

    override fun tabletScale(): Float {
        // Example: enlarged gives 1.2f, a fifth larger than the usual 1.0f.
        return if(enlarged) 1.2f else 1.0f
    }

    /**
     * Like the positive button, this only closes the dialog and leaves usage state unchanged.
     */
    override fun onNegativeClick(dialog: Dialog) {
        dialog.dismiss()
    }

    override fun animatedEntrance(): Boolean {
        return false
    }

    override fun getMessageRes(): Int? {
        return null
    }
}
