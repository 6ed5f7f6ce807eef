package core.util

/** Hexadecimal digits for dumping raw bytes, indexed by a nibble's value. */
object HexDump {
    @JvmField
    val HEX_CHARS = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F')
}
