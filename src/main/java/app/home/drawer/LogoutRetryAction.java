/*
 * Runs a logout for the side-menu view model when invoked, with the path fixed by the kind given
 * at construction. Kind 0 starts a full logout straight away; any other kind is a retry that
 * checks the Parse manager's user id to choose between a full logout and only the remaining
 * post-logout setup.
 */
package app.home.drawer;

import com.galmefen.piano.keyboard.parse.ParseManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import logging.AppLogger;

public final class LogoutRetryAction implements Function0<Unit> {

    // 0: log out; any other value: retry a logout
    public final int kind;
    public final HomeSideMenuViewModel owner;

    public LogoutRetryAction(HomeSideMenuViewModel homeSideMenuViewModel, int kind) {
        this.kind = kind;
        this.owner = homeSideMenuViewModel;
    }

    @Override
    public final Unit invoke() {
        int i = this.kind;
        HomeSideMenuViewModel homeSideMenuViewModel = this.owner;
        switch (i) {
            case 0:
                homeSideMenuViewModel.logout(false);
                break;
            default:
                AppLogger logger2 = AppLogger.logger;
                logger2.log("Retry logout.");
                ParseManager parseManager = homeSideMenuViewModel.getParseManager();
                // A null user id is taken to mean the Parse logout already finished, so
                // logout(true) runs only the app setup that follows it; a remaining id means the
                // whole logout is repeated with logout(false).
                if (parseManager.getUserId() == null) {
                    logger2.log("user id is null, therefore parse logout already completed. will perform setupAppAfterParseLogout.");
                    homeSideMenuViewModel.logout(true);
                } else {
                    logger2.log("user id is " + parseManager.getUserId() + ", will perform full logout again.");
                    homeSideMenuViewModel.logout(false);
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
