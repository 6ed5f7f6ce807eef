/*
 * Wraps a signed int and treats it as unsigned when comparing and printing.
 */
package app.stdlib

class UInt constructor(private val value: Int) : Comparable<UInt> {
    companion object

    override operator fun compareTo(other: UInt): Int {
        // Flipping the sign bit maps unsigned order onto signed order: -1 (all bits set) becomes
        // MAX_VALUE, so it sorts above 1.
        return (this.value xor Int.MIN_VALUE).compareTo(other.value xor Int.MIN_VALUE)
    }

    override fun equals(other: Any?) =
            other is UInt && this.value == other.value

    override fun hashCode() = value

    override fun toString() = (value.toLong() and 0xffffffffL).toString()
}
