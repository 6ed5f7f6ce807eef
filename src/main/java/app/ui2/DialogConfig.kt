package app.ui2

import android.app.Dialog
import app.intent.DefaultsHelper
import app.update2.ItemProvider
import app.audio.SoundEffectPlayer.Sound

class DialogConfig(
    @JvmField var large: Boolean
) : ItemProvider {

    /**
     * Starts with large false: unacquired and at normal scale.
     */
    constructor() : this(false)

    override val title: String? = null
    override val titleResId: Int? = 2131951715

    override val message: String? = null
    override val messageResId: Int? = 2131951714

    override val subtitle: String? = null
    override val subtitleResId: Int? = null

    override val positiveButtonLabelResId: Int? = 2131951712

    override val negativeButtonLabelResId: Int? = 2131951713

    override val icon: Int? = 2131231166

    override val themeResId: Int = 2132017976

    override val sound: Sound? = null

    override val isDismissAllowed: Boolean = true

    override val isCancelable: Boolean
        get() = DefaultsHelper.isCancelable(this)
    override val isCustomLayout: Boolean = false
    override val isHidden: Boolean = false

    override val isDismissOnBack: Boolean = false

    /**
     * The same flag drives scale, so acquiring the dialog also draws it at 1.2 times size.
     */
    override val scale: Float
        get() = if (large) 1.2f else 1f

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
            if (it) {
                large = true
                (this as java.lang.Object).notifyAll()
            }
        }

    /**
     * Clears the flag without notifying, so waiting threads are woken only by tryAcquire.
     */
    @Synchronized
    fun release() {
        large = false
    }
}
