/*
 * Contract for asking a host to show a dialog built from string resource ids, with an action for
 * the positive button.
 */
package app.dispatch;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface DialogPresenter {
    void presentDialog(int titleRes, int messageRes, int positiveButtonRes, Integer negativeButtonRes, Function0<Unit> positiveAction);
}
