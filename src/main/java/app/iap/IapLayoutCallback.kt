package app.iap

import android.view.View
import app.util.CommonUtils
import com.galmefen.piano.keyboard.iap.IapActivity

/**
 * One step of the paywall's wiggle, run when the previous rotation ends: the view, tilted 5
 * degrees one way, swings 10 degrees to the other side while [steps] remain, then comes back
 * straight and lets [activity] start the next wiggle.
 */
class IapLayoutCallback(
    private val view: View,
    private val activity: IapActivity,
    private val steps: Int
) : () -> Unit {

    override fun invoke() {
        if (steps > 0) {
            val degrees = if (steps % 2 == 1) -10f else 10f
            CommonUtils.animateRotation(view, degrees, 50, IapLayoutCallback(view, activity, steps - 1))
        } else {
            CommonUtils.animateRotation(view, 5f, 50, null)
            activity.purchaseInProgress = false
        }
    }
}
