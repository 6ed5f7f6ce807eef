package tasks

import android.graphics.Point
import app.popover.PopoverDialog
import app.popover.PopoverEntranceAction
import app.ui.animation.SoundDialogConfig
import app.ui.binding.CardRowBinding

/**
 * Kind 7: the end of a popover's intro animation (DialogAnimationListener). The intro layer goes
 * and the panel pops in through [endAction].
 */
class DataSource(
    @JvmField val config: SoundDialogConfig,
    @JvmField val dialog: PopoverDialog,
    @JvmField val screenSize: Point,
    @JvmField val endAction: PopoverEntranceAction?,
    @JvmField val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            7 -> {
                app.util.ViewUtils.setVisibleOrInvisible((dialog.binding.rowHolder as CardRowBinding).group, false)
                endAction?.invoke()
            }
        }
    }
}
