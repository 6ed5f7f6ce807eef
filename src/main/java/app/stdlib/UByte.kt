/*
 * Wraps a signed byte but compares and prints it in the range 0..255, so a stored -1 prints as 255
 * and sorts above 1.
 */
package app.stdlib

class UByte constructor(private val value: Byte) : Comparable<UByte> {
    companion object

    override fun compareTo(other: UByte): Int {
        return (value.toInt() and 0xff).compareTo(other.value.toInt() and 0xff)
    }

    override fun equals(other: Any?) =
            other is UByte && this.value == other.value

    override fun hashCode() = value.hashCode()

    override fun toString() = (value.toInt() and 0xff).toString()
}
