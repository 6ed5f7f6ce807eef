/*
 * Keeps an animated layer's visible flag in step with its visibility animation, storing the new
 * flag and invalidating the drawable only when it flips.
 */
package app.animation.lottie;

import animation.ValueChangeListener;

public final class ProgressVisibilityListener implements ValueChangeListener {
    public final AnimatedLayer layer;

    public ProgressVisibilityListener(AnimatedLayer layer) {
        this.layer = layer;
    }

    @Override
    public final void onValueChanged() {
        AnimatedLayer owner = this.layer;
        // Only an exact 1.0 counts as visible, so any value partway through a fade hides the
        // layer.
        boolean visible = owner.visibilityAnimation.floatValue() == 1.0f;
        if (visible != owner.visible) {
            owner.visible = visible;
            owner.drawable.invalidateSelf();
        }
    }
}
