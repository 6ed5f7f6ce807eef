/*
 * Defers the start of an in-app purchase until invoke. Id 0 takes the lock-screen path and any
 * other id the new-day popup path.
 */
package com.galmefen.piano.keyboard.usage;

import android.app.Activity;

import kotlin.jvm.functions.Function0;

public final class UsageActionFunction implements Function0 {
    public final int id;
    public final UsageManager manager;
    public final Activity activity;

    public UsageActionFunction(UsageManager usageManager, Activity activity, int i) {
        this.id = i;
        this.manager = usageManager;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.id) {
            case 0:
                // Asks the manager for a function and invokes it at once, returning that call's
                // result.
                return this.manager.startIapFromLockScreen(this.activity).invoke();
            default:
                return this.manager.startIapFromNewDayPopup(this.activity).invoke();
        }
    }
}
