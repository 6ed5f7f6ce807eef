/*
 * Forwards each frame to a StaffView static update with the target, the captured animator and the
 * callback's animator; mode 0 picks updateHarmonyAlphaReverse and any other mode picks
 * updateHarmonyAlpha.
 */
package app.staff;

import android.animation.ValueAnimator;

public final class AnimatorUpdateDispatcher implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final StaffView target;
    public final ValueAnimator animator;

    public AnimatorUpdateDispatcher(StaffView target, ValueAnimator animator, int mode) {
        this.mode = mode;
        this.target = target;
        this.animator = animator;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator it) {
        switch (mode) {
            case 0: {
                StaffView.updateHarmonyAlphaReverse(target, animator, it);
                break;
            }
            default: {
                StaffView.updateHarmonyAlpha(target, animator, it);
            }
        }
    }
}
