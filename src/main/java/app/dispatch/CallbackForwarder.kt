/*
 * Adapts an Observer to a stored callback, choosing by kind how to cast the emitted value: kinds 0
 * and 1 pass a List, 2 and 3 a Boolean, 4 an IapManager.IapStatus.
 */
package app.dispatch

import androidx.lifecycle.Observer
import app.iap.IapManager

class CallbackForwarder(val target: Any?, val kind: Int) : Observer<Any?> {
    override fun onChanged(o: Any?) {
        when (kind) {
            0 -> return (target as Function1<List<*>, kotlin.Unit>).invoke(o as List<*>)
            1 -> return (target as Function1<List<*>, kotlin.Unit>).invoke(o as List<*>)
            2 -> return (target as Function1<Boolean, kotlin.Unit>).invoke(o as Boolean)
            3 -> return (target as Function1<Boolean, kotlin.Unit>).invoke(o as Boolean)
            4 -> {
                (target as Function1<IapManager.IapStatus, kotlin.Unit>?)?.invoke(o as IapManager.IapStatus)
                return
            }
        }
    }
}
