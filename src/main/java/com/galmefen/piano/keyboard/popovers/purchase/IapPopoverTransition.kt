/*
 * Callable that animates the intro root into its dialog layout with a 300 ms bounds transition,
 * then sets its layout params, runs the entrance callback and applies the constraints.
 */
package com.galmefen.piano.keyboard.popovers.purchase

import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

class IapPopoverTransition(
    private val introRoot: ConstraintLayout,
    private val lp: FrameLayout.LayoutParams,
    private val dialogEntranceAnimation: () -> Unit,
    private val dialogConstraints: ConstraintSet
) : () -> Unit {
    override fun invoke() {
        // This must come before the changes below so that their bounds are animated.
        TransitionManager.beginDelayedTransition(introRoot, ChangeBounds().setDuration(300))
        introRoot.layoutParams = lp
        dialogEntranceAnimation.invoke()
        dialogConstraints.applyTo(introRoot)
    }
}
