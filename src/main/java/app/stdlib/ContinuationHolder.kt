/*
 * Coroutine continuation with an empty context that, when resumed, stores the result and clears
 * caller; its public fields let callers read and set this state directly.
 */
package app.stdlib

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class ContinuationHolder<T> : CoroutineBase(), Continuation<T> {
    @JvmField
    var function: Function3<*, *, *, *>? = null

    @JvmField
    var value: Unit? = null

    @JvmField
    var caller: Continuation<T>? = null

    @JvmField
    var result: Result<T>? = null

    override val context: CoroutineContext get() = EmptyCoroutineContext

    override fun resumeWith(result: Result<T>) {
        this.caller = null
        this.result = result
    }
}
