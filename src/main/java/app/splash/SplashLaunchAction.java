/*
 * Runs one of two splash-screen actions, chosen by the id given at construction, when invoked as a
 * Kotlin Function0. Id 0 logs and opens the home activity from the splash activity with the
 * LAUNCHER initiator. Every other id logs a retry and restarts the app.
 */
package app.splash;

import logging.AppLogger;

import com.galmefen.piano.keyboard.common.ActivityInitiator;
import com.galmefen.piano.keyboard.common.PABaseActivity;
import com.galmefen.piano.keyboard.splash.SplashActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SplashLaunchAction implements Function0<Unit> {
    /**
     * 0 selects navigation home, and any other value selects the restart branch.
     */
    public final int actionId;
    public final SplashActivity activity;

    public SplashLaunchAction(SplashActivity splashActivity, int i) {
        this.actionId = i;
        this.activity = splashActivity;
    }

    @Override
    public final Unit invoke() {
        int i = this.actionId;
        PABaseActivity splashActivity = this.activity;
        switch (i) {
            case 0:
                AppLogger logger2 = AppLogger.LOGGER;
                logger2.tag("SplashActivity");
                logger2.log("launch is completed, navigate to home activity");
                splashActivity.startHomeActivity(ActivityInitiator.LAUNCHER, splashActivity);
                return Unit.INSTANCE;
            case 1:
                AppLogger logger22 = AppLogger.LOGGER;
                logger22.tag("SplashActivity");
                logger22.log("Retry launch");
                // restartApp is treated as never returning. If it does return, the throw null that
                // follows ends invoke with a NullPointerException.
                splashActivity.restartApp();
                throw null;
            // The default branch matches case 1, so unknown ids also restart.
            default:
                AppLogger logger23 = AppLogger.LOGGER;
                logger23.tag("SplashActivity");
                logger23.log("Retry launch");
                splashActivity.restartApp();
                throw null;
        }
    }
}
