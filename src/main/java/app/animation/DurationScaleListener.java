/*
 * Copies each new animator duration scale reported by the platform into the AnimationHandler
 * stored in the owner's animationHandler field.
 */
package app.animation;

import android.animation.ValueAnimator;

import app.settings.AlertSettingsWrapper;

public final class DurationScaleListener implements ValueAnimator.DurationScaleChangeListener {
    public final AlertSettingsWrapper owner;

    public final void onChanged(float scale) {
        ((AnimationHandler) this.owner.animationHandler).durationScale = scale;
    }

    public DurationScaleListener(AlertSettingsWrapper mainContainingFragment) {
        this.owner = mainContainingFragment;
    }
}
