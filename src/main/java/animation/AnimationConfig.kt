package animation

import android.app.Dialog
import app.update2.ItemProvider
import com.galmefen.piano.keyboard.R

/**
 * The "no internet" popover each PABaseActivity keeps ready (PopupPresenter.updatePresenter) and
 * shows while the connection is lost; it closes by itself when the connection is back, so it can't
 * be cancelled. [scale] enlarges it on tablets.
 */
class AnimationConfig : ItemProvider {
    var scale: Float = 1f

    override fun getTitleRes(): Int? = R.string.popover_no_internet_title
    override fun getMessageRes(): Int? = R.string.popover_no_internet_subtitle
    override fun getPositiveButtonRes(): Int? = R.string.popover_no_internet_button
    override val icon: Int? = R.drawable.ic_popover_no_internet
    override fun tabletScale(): Float = scale
    override fun cancelable(): Boolean = false
    override fun showBackgroundAnimation(): Boolean = false

    /** "OK": closes it; it shows again when the connection is lost again. */
    override fun onPositiveClick(dialog: Dialog) {
        dialog.dismiss()
    }
}
