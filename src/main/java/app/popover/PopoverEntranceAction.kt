/*
 * Runs one of two popover steps. Mode 0 screenshots the activity's decor view into frameTwo's
 * background and returns quietly if the window or screenshot is null. Any other mode pops in the
 * panel.
 */
package app.popover

import android.widget.FrameLayout
import app.graphics.BackgroundUtils

class PopoverEntranceAction(
    val dialog: PopoverDialog,
    val mode: Int,
) : () -> Unit {

    override fun invoke() {
        when (mode) {
            0 -> {
                // Captures the activity behind the dialog and uses it as the popover background
                val bmp = dialog.activity.window
                    ?.decorView
                    ?.let { app.util.ViewUtils.screenshot(it) } ?: return
                val container = dialog.binding.frameTwo as FrameLayout
                BackgroundUtils.setBitmapBackground(bmp, container)
            }
            else -> PopoverDialog.popIn(dialog.binding.panel)
        }
    }
}
