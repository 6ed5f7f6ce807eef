/*
 * Builds and shows an AlertDialog on the given activity each time it runs, so it can be handed to
 * anything that accepts a Runnable. The title and message are looked up from string resource ids.
 * The positive button gets a DialogClickListener built around positiveAction. A negative button is
 * added only when its resource id is given, and it simply closes the dialog.
 */
package app.dispatch;

import androidx.appcompat.app.AlertDialog;

import com.galmefen.piano.keyboard.common.PABaseActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class AlertDialogTask implements Runnable {
    public final PABaseActivity activity;
    public final int messageRes;
    /**
     * Null means the dialog gets no negative button.
     */
    public final Integer negativeButtonRes;
    public final Function0<Unit> positiveAction;
    public final int positiveButtonRes;
    public final int titleRes;

    public AlertDialogTask(PABaseActivity activity, int titleRes, int messageRes, int positiveButtonRes, Integer negativeButtonRes, Function0<Unit> positiveAction) {
        this.activity = activity;
        this.titleRes = titleRes;
        this.messageRes = messageRes;
        this.positiveButtonRes = positiveButtonRes;
        this.negativeButtonRes = negativeButtonRes;
        this.positiveAction = positiveAction;
    }

    @Override // java.lang.Runnable
    public final void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        // The text is resolved through the builder's own context rather than passed to the builder
        // as a resource id.
        builder.setTitle(builder.getContext().getText(this.titleRes));
        builder.setMessage(builder.getContext().getText(this.messageRes));
        builder.setPositiveButton(this.positiveButtonRes, new DialogClickListener(this.positiveAction, 0));
        Integer negative = this.negativeButtonRes;
        if (negative != null) {
            // Kind 0 makes DialogCloseListener dismiss the dialog rather than cancel it.
            builder.setNegativeButton(negative.intValue(), new DialogCloseListener(0));
        }
        builder.create().show();
    }
}
