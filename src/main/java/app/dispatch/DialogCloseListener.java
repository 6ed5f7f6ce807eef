/*
 * Button click listener whose action depends on an int kind: kind 0 dismisses the dialog and any
 * other kind cancels it.
 */
package app.dispatch;

import android.content.DialogInterface;

public final class DialogCloseListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DialogCloseListener(int kind) {
        this.kind = kind;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0: {
                dialogInterface.dismiss();
                return;
            }
            default:
                // Cancelling, unlike dismissing, also notifies the dialog's cancel listener before
                // the dialog closes.
                dialogInterface.cancel();
                return;
        }
    }
}
