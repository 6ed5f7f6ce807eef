/*
 * Dialog button listener that closes the dialog, then runs an optional stored no-argument
 * callback; kind 0 dismisses, kind 1 cancels, and other kinds do nothing.
 */
package app.dispatch

import android.content.DialogInterface

class DialogClickListener(val target: Any?, val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        when (kind) {
            0 -> { di.dismiss(); val function0: Function0<*>? = target as Function0<*>?; if (function0 != null) { function0() } }
            1 -> { di.cancel(); if (target != null) { val function0: Function0<*>? = target as Function0<*>?; if (function0!= null) { function0() } } }
        }
    }
}
