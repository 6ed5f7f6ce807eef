/*
 * Holds shared state for frame-driven animations: registered callbacks, a callback map, a started
 * flag and the current animator duration scale. DurationScaleListener overwrites that scale when
 * the platform reports a change.
 */
package app.animation;

import app.dispatch.RunnableDispatcher;
import app.settings.AlertSettingsWrapper;
import app.support.ObjectWrapper;

import java.util.ArrayList;

import v.j_2;

public final class AnimationHandler {
    public static final ThreadLocal animationThreadLocal = new ThreadLocal<>();
    public AlertSettingsWrapper animator;
    public final RunnableDispatcher frameCallback;
    public final ObjectWrapper frameTickRunnable;
    public final ArrayList callbacks = new ArrayList<>();
    public final j_2 callbackMap = new j_2(0);
    public boolean started = false;
    /**
     * Starts at 1.0, the normal animator speed, until the first reported duration-scale change.
     */
    public float durationScale = 1.0f;
    public final AlertSettingsWrapper settingsWrapper;

    public AnimationHandler(AlertSettingsWrapper settingsWrapper) {
        this.frameTickRunnable = new ObjectWrapper(this, 21);
        this.frameCallback = new RunnableDispatcher(this, 21);
        this.settingsWrapper = settingsWrapper;
    }
}
