/*
 * Receives logout stage events; every stage except onLogoutStart also gets a no-argument action.
 */
package app.login.flow;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface LogoutCallbacks {
    void onLogoutStart();
    void onLogoutFailed(Exception error, Function0<Unit> action);
    void onRequestLogout(Function0<Unit> action);
    void onLogoutSuccess(Function0<Unit> action);
}
