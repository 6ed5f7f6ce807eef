/*
 * Runs one of three UI updates on a target cast to the type its kind expects. Kinds 0 and 2 show
 * or hide a loading view depending on the flag, and kind 1 finishes a LoginActivity with the flag
 * and hides its loader.
 */
package app.ui.callbacks

import app.util.ViewUtils
import com.galmefen.piano.keyboard.login.LoginActivity
import com.galmefen.piano.keyboard.tasks.video.MediaPlayerFragment
import com.galmefen.piano.keyboard.webview.WebViewActivity

/**
 * Runs one of several UI updates with [flag]; [kind] selects which one applies to [target].
 */
class UiRunnable(val target: Any?, val flag: Boolean, val kind: Int) : Runnable {

    override fun run() {
        val flag = flag
        val target = target
        // Any other kind does nothing.
        when (kind) {
            0 -> {
                val layout = (target as MediaPlayerFragment).loadingDialogView
                ViewUtils.setVisibleOrGone(layout, flag)
            }
            1 -> {
                val activity = target as LoginActivity
                activity.finishWithResult(-1, flag)
                activity.hideLoader()
            }
            2 -> {
                // A null rootLayout throws at !! instead of skipping the update.
                val loaderView = (target as WebViewActivity).rootLayout!!
                ViewUtils.setVisibleOrGone(loaderView, flag)
            }
        }
    }
}
