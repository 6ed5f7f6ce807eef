/*
 * Kotlin no-argument callback whose target type depends on action. For 0 and 1 it treats the
 * target as a TaskPlayerActivity and calls prepareAndStart or restartPlayback; for any other value
 * it treats the target as another TaskPlayerCallback and invokes that one.
 */
package com.galmefen.piano.keyboard.tasks.player;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class TaskPlayerCallback implements Function0 {
    public final int action;
    public final Object target;

    public TaskPlayerCallback(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        Object target = this.target;
        switch (this.action) {
            case 0:
                {
                    // reading the static field keeps TaskPlayerActivity's class initialisation
                    ((TaskPlayerActivity) target).prepareAndStart();
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    ((TaskPlayerActivity) target).restartPlayback();
                    return Unit.INSTANCE;
                }
            // A target of the wrong class for the chosen action throws ClassCastException when
            // invoked.
            default:
                {
                    ((TaskPlayerCallback) target).invoke();
                    return Unit.INSTANCE;
                }
        }
    }
}
