package app.tasks

import okhttp3.Interceptor
import java.util.function.Predicate

/** A [Predicate] over the HTTP builder's interceptors, answered by a selector function's Boolean. */
class SelectorPredicate(private val function: (Any?) -> Any?) : Predicate<Interceptor> {
    override fun test(t: Interceptor): Boolean = function(t) as Boolean
}
