/*
 * Wraps a signed short but compares and prints it in the range 0..65535, so a stored -1 prints as
 * 65535 and sorts above 1.
 */
package app.stdlib

class UShort constructor(private val value: Short) : Comparable<UShort> {
    companion object

    override operator fun compareTo(other: UShort): Int {
        return (value.toInt() and 0xffff).compareTo(other.value.toInt() and 0xffff)
    }

    override fun equals(other: Any?) =
            other is UShort && this.value == other.value

    override fun hashCode() = value.hashCode()

    override fun toString() = (value.toInt() and 0xffff).toString()
}
