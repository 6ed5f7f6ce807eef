package app.dispatch

import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity

/**
 * The constructor fixes kind to match the argument types. Kind 0 inflates through the host's layout
 * inflater.
 */
class ConnectionTask private constructor(val kind: Int, val function: Any?, val source: Any?) : Function0<Any?> {
    constructor(source: AppCompatActivity, function: Function1<*, *>) : this(0, function, source)
    override fun invoke(): Any? {
        when (kind) {
            0 -> return (function as Function1<LayoutInflater, androidx.viewbinding.ViewBinding>).invoke((source as AppCompatActivity).layoutInflater)
        }
        return Unit
    }
}
