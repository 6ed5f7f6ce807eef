/*
 * Runs one of three home-screen actions when posted: finishing a logout, or showing or hiding the
 * Lottie overlay inside an animated transition.
 */
package app.views

import android.transition.TransitionManager
import app.imaging.BitmapUtils
import com.airbnb.lottie.LottieAnimationView
import com.galmefen.piano.keyboard.home.HomeActivity

class HomeActionRunnable(val activity: HomeActivity, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                activity.handleLogoutSuccess()
            }
            1 -> {
                val binding = activity.binding
                // The delayed transition starts before the visibility change so the framework
                // animates it; with a null window no screenshot is taken and the overlay stays
                // hidden.
                TransitionManager.beginDelayedTransition(binding.transitionsContainer)
                activity.window?.decorView?.let { app.util.ViewUtils.screenshot(it) }?.let { screenshotBitmap ->
                    val animationView = binding.contentBinding.root as LottieAnimationView
                    BitmapUtils.applyBitmap(screenshotBitmap, animationView)
                    app.util.ViewUtils.setVisibleOrGone(animationView, true)
                }
            }
            else -> {
                val binding = activity.binding
                TransitionManager.beginDelayedTransition(binding.transitionsContainer)
                val animationView = binding.contentBinding.root as LottieAnimationView
                app.util.ViewUtils.setVisibleOrGone(animationView, false)
            }
        }
    }
}
