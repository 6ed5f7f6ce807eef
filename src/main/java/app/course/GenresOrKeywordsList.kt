/*
 * Shows one vector field of a flat-buffer table as a read-only list whose elements are read on
 * demand. Kind 0 reads field slot 14 as references wrapped in FlatString, and any other kind reads
 * slot 12 as strings. A field offset of 0 means the field is absent, so size is 0 and get returns
 * null. The search methods reject elements of the wrong type before the AbstractList scan.
 */
package app.course

import app.course2.FlatString
import app.course2.FlatTaskRef

class GenresOrKeywordsList(
    val reader: FlatTaskRef,
    val kind: Int,
) : AbstractList<Any?>() {

    override val size: Int
        get() = when (kind) {
            0 -> {
                // fieldOffset is 0 when the table omits the field, which shows up as an empty
                // list.
                val o = reader.fieldOffset(14)

                if (o != 0) reader.vectorLength(o) else 0
            }
            else -> {
                val o = reader.fieldOffset(12)

                if (o != 0) reader.vectorLength(o) else 0
            }
        }

    override fun contains(element: Any?): Boolean =
        when (kind) {
            // A String never matches a kind 0 list. super.contains scans through get, which builds
            // a new wrapper for each element, so matching relies on FlatString's equals.
            0 -> if (element is FlatString) super.contains(element) else false
            else -> if (element is String) super.contains(element) else false
        }

    override fun get(index: Int): Any? =
        when (kind) {
            0 -> {
                val o = reader.fieldOffset(14)

                if (o != 0) {
                    // Each get returns a new wrapper. Elements are 4-byte offsets, so index 2
                    // reads at vectorStart + 8, and indirect resolves that offset. The index is
                    // not checked against size.
                    FlatString().also {
                        it.init(
                            reader.indirect(reader.vectorStart(o) + index * 4),
                            reader.buffer,
                        )
                    }
                } else {
                    null
                }
            }
            else -> {
                val o = reader.fieldOffset(12)

                // Kind 1 reads slot 12, with the same 4-byte element spacing as kind 0.
                if (o != 0) reader.readString(reader.vectorStart(o) + index * 4) else null
            }
        }

    override fun indexOf(element: Any?): Int =
        when (kind) {
            0 -> if (element is FlatString) super.indexOf(element) else -1
            else -> if (element is String) super.indexOf(element) else -1
        }

    override fun lastIndexOf(element: Any?): Int =
        when (kind) {
            0 -> if (element is FlatString) super.lastIndexOf(element) else -1
            else -> if (element is String) super.lastIndexOf(element) else -1
        }

}
