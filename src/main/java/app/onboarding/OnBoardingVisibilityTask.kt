/*
 * Shows the activity's overlay when mode is 0 and hides it for any other mode when run, usually
 * posted to a UI thread.
 */
package app.onboarding

import app.util.ViewUtils
import com.galmefen.piano.keyboard.boarding.OnBoardingActivity

class OnBoardingVisibilityTask(private val activity: OnBoardingActivity, private val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> ViewUtils.setVisibleOrGone(activity.binding.overlay.root, true)
            else -> ViewUtils.setVisibleOrGone(activity.binding.overlay.root, false)
        }
    }
}
