/*
 * Yields char codes from first toward last in steps of step, returning each as a Char. For 'a' to
 * 'e' with step 2 it returns a, c, e. last must be reachable from first by whole steps.
 */
package ranges

import kotlin.collections.q_2

public class CharProgressionIterator(first: Char, last: Char, @JvmField val step: Int) : q_2(0) {
    @JvmField val finalElement: Int = last.code
    @JvmField var hasNext: Boolean = if (step > 0) first <= last else first >= last
    @JvmField var next: Int = if (hasNext) first.code else finalElement

    override fun hasNext(): Boolean = hasNext

    override fun b(): Char {
        val value = next
        // Returning finalElement clears hasNext, and any call after that throws
        // NoSuchElementException.
        if (value == finalElement) {
            if (!hasNext) throw kotlin.NoSuchElementException()
            hasNext = false
        }
        else {
            next += step
        }
        return value.toChar()
    }
}
