/*
 * Dismisses a login error dialog, then runs a follow-up action picked from the host's loginResult
 * and this listener's buttonType. With buttonType 0, ERROR_SYNC_USER runs syncRetry and ERROR runs
 * continueAction. With any other buttonType, only ERROR_SYNC_USER runs an action, which is
 * continueAction. Any other result, or a null action, only dismisses.
 */
package app.login.flow;

import android.content.DialogInterface;

import app.network.DeferredTask;

import kotlin.jvm.functions.Function0;

public final class DismissActionListener implements DialogInterface.OnClickListener {
    public final int buttonType;
    public final LoginErrorDialog host;

    public DismissActionListener(LoginErrorDialog loginErrorDialog, int buttonType) {
        this.buttonType = buttonType;
        this.host = loginErrorDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (buttonType) {
            case 0:
                // Dismissal is requested before the action runs, on every path.
                dialogInterface.dismiss();
                LoginErrorDialog loginErrorDialog = host;
                loginErrorDialog.getClass();
                Function0 unaryOperator = null;
                // Switching on the enum throws NullPointerException if loginResult is null.
                switch (loginErrorDialog.loginResult) {
                    case ERROR_SYNC_USER:
                        unaryOperator = loginErrorDialog.syncRetry;
                        break;
                    case ERROR:
                        unaryOperator = loginErrorDialog.continueAction;
                        break;
                }
                if (unaryOperator != null) {
                    unaryOperator.invoke();
                    return;
                }
                return;
            default:
                dialogInterface.dismiss();
                LoginErrorDialog loginErrorDialog2 = host;
                loginErrorDialog2.getClass();
                DeferredTask unaryOperator2 = null;
                switch (loginErrorDialog2.loginResult) {
                    case ERROR_SYNC_USER:
                        // Here ERROR_SYNC_USER runs continueAction rather than syncRetry, and
                        // ERROR runs nothing.
                        unaryOperator2 = loginErrorDialog2.continueAction;
                        break;
                }
                if (unaryOperator2 != null) {
                    unaryOperator2.invoke();
                    return;
                }
                return;
        }
    }
}
