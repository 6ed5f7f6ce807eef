/*
 * Routes a back gesture by kind: 0 calls report on the target, 1 invokes it as a function, 2 calls
 * onBack, and any other kind runs it as a Runnable.
 */
package app.callbacks

import android.window.OnBackInvokedCallback
import app.state.BackTarget

class BackCallback(
    val target: Any?,
    val kind: Int,
) : OnBackInvokedCallback {

    override fun onBackInvoked() {
        when (kind) {
            0 -> (target as BiReportResult).report()
            1 -> (target as Function0<*>).invoke()
            2 -> (target as BackTarget).onBack()
            else -> (target as Runnable).run()
        }
    }
}
