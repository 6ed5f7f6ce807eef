package app.popover

import android.view.View

/**
 * A popover button: [index] 0 is the main button, 1 the second. The content's own handler runs
 * first, then the [action] the caller gave for that button.
 */
class DialogClickListener(
    val dialog: PopoverDialog,
    val action: (() -> Unit)?,
    val index: Int,
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (index) {
            0 -> dialog.itemProvider.onPositiveClick(dialog)
            else -> dialog.itemProvider.onNegativeClick(dialog)
        }
        action?.invoke()
    }
}
