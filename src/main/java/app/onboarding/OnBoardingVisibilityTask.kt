package app.onboarding

import com.bumptech.glide.c_2
import com.galmefen.piano.keyboard.boarding.OnBoardingActivity

/**
 * Mode 0 passes true for the overlay root; any other mode passes false.
 */
class OnBoardingVisibilityTask(private val activity: OnBoardingActivity, private val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> c_2.B(activity.binding.overlay.root, true)
            else -> c_2.B(activity.binding.overlay.root, false)
        }
    }
}
