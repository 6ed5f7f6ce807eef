/*
 * Supplies a dialog's fixed resource ids and behavior flags through ItemProvider, and both buttons
 * only dismiss the dialog. The large flag has two roles: it scales the dialog by 1.2 on tablets,
 * and tryAcquire and release use it as a claim flag guarded by this object's monitor.
 */
package app.ui2

import android.app.Dialog
import app.intent.DefaultsHelper
import app.update2.ItemProvider
import app.audio.SoundEffectPlayer.Sound

class DialogConfig(
    @JvmField var large: Boolean
) : ItemProvider {

    constructor() : this(false)

    override val title: String? = null
    override fun getTitleRes(): Int? = 2131951715

    override fun subtitle(): String? = null
    override fun getMessageRes(): Int? = 2131951714

    override fun primaryButtonText(): String? = null
    override fun animationRes(): Int? = null

    override fun getPositiveButtonRes(): Int? = 2131951712

    override fun getNegativeButtonRes(): Int? = 2131951713

    override val icon: Int? = 2131231166

    override fun themeRes(): Int = 2132017976

    override fun sound(): Sound? = null

    override fun cancelable(): Boolean = true

    override fun hasSecondaryButton(): Boolean =
        DefaultsHelper.hasSecondaryButton(this)
    override fun animatedEntrance(): Boolean = false
    override fun loopAnimation(): Boolean = false

    override fun showBackgroundAnimation(): Boolean = false

    override fun tabletScale(): Float =
        if (large) 1.2f else 1f

    override fun onPositiveClick(dialog: Dialog) {
        dialog.dismiss()
    }

    override fun onNegativeClick(dialog: Dialog) {
        dialog.dismiss()
    }

    /** Sets the flag and wakes waiting threads; returns false if it was already set. */
    @Synchronized
    fun tryAcquire(): Boolean =
        (!large).also {
            // Only the caller that finds the flag clear sets it and wakes threads waiting on this
            // monitor. A second call before release returns false.
            if (it) {
                large = true
                (this as java.lang.Object).notifyAll()
            }
        }

    @Synchronized
    fun release() {
        // Clears the flag without notifying, so waiting threads are woken only by tryAcquire.
        large = false
    }
}
