package app.lottie

import com.airbnb.lottie.LottieAnimationView
import logging.AppLogger

/** Sets a popover's Lottie views up before they are filled. */
object LottieViewUtils {

    /**
     * An animation that fails to load is logged and leaves the view empty, rather than throwing
     * from the view (Lottie's default).
     */
    @JvmStatic
    fun prepare(view: LottieAnimationView) {
        view.setFailureListener { AppLogger.e(it) }
    }
}
