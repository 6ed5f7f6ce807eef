package net.dorremex

import buffer.Buffer2
import encoding.HexDigits

/**
 * Percent-encoding and percent-decoding of URL components.
 */
internal object UrlCodec {
    val HEX_DIGITS: CharArray = "0123456789ABCDEF".toCharArray()

    fun canonicalize(
        input: String,
        pos: Int = 0,
        limit: Int = input.length,
        encodeSet: String,
        alreadyEncoded: Boolean = false,
        strict: Boolean = false,
        plusIsSpace: Boolean = false,
        unicodeAllowed: Boolean = false,
    ): String {
        var codePoint: Int
        var i = pos
        while (i < limit) {
            codePoint = input.codePointAt(i)
            if (codePoint < 0x20 ||
                codePoint == 0x7f ||
                (codePoint >= 0x80 && !unicodeAllowed) ||
                codePoint.toChar() in encodeSet ||
                (codePoint == '%'.code && (!alreadyEncoded || (strict && !isEscapedAt(i, limit, input)))) ||
                (codePoint == '+'.code && plusIsSpace)
            ) {
                // Slow path: the character at i requires encoding!
                val out = Buffer2()
                out.writeSubstring(pos, i, input)
                var utf8Buffer: Buffer2? = null
                while (i < limit) {
                    codePoint = input.codePointAt(i)
                    if (alreadyEncoded &&
                        (codePoint == '\t'.code || codePoint == '\n'.code || codePoint == 12 || codePoint == '\r'.code)
                    ) {
                        // Skip this character.
                    } else if (codePoint == ' '.code && encodeSet === " !\"#\$&'()+,/:;<=>?@[\\]^`{|}~") {
                        // Encode ' ' as '+'.
                        out.writeString("+")
                    } else if (codePoint == '+'.code && plusIsSpace) {
                        // Keep '+' when the input is already encoded, otherwise escape it.
                        out.writeString(if (alreadyEncoded) "+" else "%2B")
                    } else if (
                        codePoint < 0x20 ||
                        codePoint == 0x7f ||
                        (codePoint >= 0x80 && !unicodeAllowed) ||
                        codePoint.toChar() in encodeSet ||
                        (codePoint == '%'.code && (!alreadyEncoded || (strict && !isEscapedAt(i, limit, input))))
                    ) {
                        // Encode a byte as hex.
                        if (utf8Buffer == null) {
                            utf8Buffer = Buffer2()
                        }
                        utf8Buffer.writeCodePoint(codePoint)
                        while (!utf8Buffer.exhausted()) {
                            val b = utf8Buffer.readByte().toInt() and 0xff
                            out.writeByte('%'.code)
                            out.writeByte(HEX_DIGITS[(b shr 4) and 0xf].code)
                            out.writeByte(HEX_DIGITS[b and 0xf].code)
                        }
                    } else {
                        // This character doesn't need encoding. Just copy it over.
                        out.writeCodePoint(codePoint)
                    }
                    i += Character.charCount(codePoint)
                }
                return out.readString()
            }
            // This character doesn't need encoding. Keep looking.
            i += Character.charCount(codePoint)
        }

        // Fast path: no characters required encoding.
        return input.substring(pos, limit)
    }

    fun isEscapedAt(i: Int, limit: Int, input: String): Boolean = i + 2 < limit && input[i] == '%' && HexDigits.parseHexDigit(input[i + 1]) != -1 && HexDigits.parseHexDigit(input[i + 2]) != -1

    fun decode(
        input: String,
        pos: Int = 0,
        limit: Int = input.length,
        plusIsSpace: Boolean = false,
    ): String {
        for (i in pos until limit) {
            val c = input[i]
            if (c == '%' || (c == '+' && plusIsSpace)) {
                // Slow path: the character at i requires decoding!
                val out = Buffer2()
                out.writeSubstring(pos, i, input)
                canonicalizeDecode(out, input, i, limit, plusIsSpace)
                return out.readString()
            }
        }

        // Fast path: no characters required decoding.
        return input.substring(pos, limit)
    }

    private fun canonicalizeDecode(
        out: Buffer2,
        input: String,
        pos: Int,
        limit: Int,
        plusIsSpace: Boolean,
    ) {
        var i = pos
        while (i < limit) {
            val c = input[i]
            when {
                c == '%' && i + 2 < limit -> {
                    val d1 = HexDigits.parseHexDigit(input[i + 1])
                    val d2 = HexDigits.parseHexDigit(input[i + 2])

                    if (d1 != -1 && d2 != -1) {
                        out.writeByte((d1 shl 4) + d2)
                        i += 3
                    } else {
                        // The input is not a valid encoded code point. Copy the '%' character
                        // directly, and let it be interpreted literally later.
                        out.writeByte('%'.code)
                        i++
                    }
                }

                c == '+' && plusIsSpace -> {
                    out.writeByte(' '.code)
                    i++
                }

                else -> {
                    // Copies the character directly. Also used for invalid sequences like '%' with
                    // insufficient trailing digits.
                    out.writeCodePoint(input.codePointAt(i))
                    i += Character.charCount(input.codePointAt(i))
                }
            }
        }
    }
}
