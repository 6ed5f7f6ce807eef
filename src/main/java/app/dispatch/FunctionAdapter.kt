package app.dispatch

import androidx.lifecycle.Observer

/**
 * Adapts a function to an [Observer], comparing equal to any other adapter that wraps the same function.
 */
class FunctionAdapter(
        val function: Function1<Any?, *>
): Observer<Any?>, kotlin.jvm.internal.FunctionAdapter {

    override fun onChanged(o: Any?) {
        function.invoke(o)
    }

    override fun equals(other: Any?): Boolean {
        // Equality holds with any Observer that is also a FunctionAdapter wrapping an equal
        // function, so such adapters can replace each other.
        return if (other is Observer<*> && other is kotlin.jvm.internal.FunctionAdapter) {
            function == other.getFunctionDelegate()
        } else {
            false
        }
    }

    /**
     * Hash matches equals by using only the wrapped function.
     */
    override fun hashCode(): Int {
        return function.hashCode()
    }

    override fun getFunctionDelegate(): Function<*> = function
}
