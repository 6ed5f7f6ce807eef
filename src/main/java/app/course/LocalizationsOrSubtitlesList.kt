/*
 * Shows one vector field of a flat-buffer table as a read-only list of table references, read on
 * demand. Kind 0 reads field slot 6 and wraps each element in FlatLanguageRef; any other kind
 * reads slot 8 with FlatTopicRef. When the field is missing, size is 0 and get returns null. The
 * search methods return false or -1 for elements of the other wrapper type, without scanning.
 */
package app.course

import app.course2.FlatLanguageRef
import app.course2.FlatTopicRef
import app.flat.FlatTable

class LocalizationsOrSubtitlesList(
    val reader: FlatTable,
    val kind: Int,
) : AbstractList<Any?>() {

    override val size: Int
        get() = when (kind) {
            0 -> {
                // An offset of 0 means the table has no value for this field.
                val o = reader.fieldOffset(6)

                if (o != 0) reader.vectorLength(o) else 0
            }
            else -> {
                val o = reader.fieldOffset(8)

                if (o != 0) reader.vectorLength(o) else 0
            }
        }

    override fun contains(element: Any?): Boolean =
        when (kind) {
            0 -> if (element is FlatLanguageRef) super.contains(element) else false
            else -> if (element is FlatTopicRef) super.contains(element) else false
        }

    override fun get(index: Int): Any? =
        when (kind) {
            0 -> {
                val o = reader.fieldOffset(6)

                if (o != 0) {
                    // Builds a new wrapper on each call and points it at the element table. The
                    // offset is read from vectorStart + index * 4, so index 3 reads at vectorStart
                    // + 12. The index is not checked against size.
                    FlatLanguageRef().also { obj ->
                        obj.init(
                            reader.indirect(reader.vectorStart(o) + index * 4),
                            reader.buffer,
                        )
                    }
                } else {
                    null
                }
            }
            else -> {
                // Kind 1 reads slot 8 the same way but wraps each element in FlatTopicRef.
                val o = reader.fieldOffset(8)

                if (o != 0) {
                    FlatTopicRef().also {
                        it.init(
                            reader.indirect(reader.vectorStart(o) + index * 4),
                            reader.buffer,
                        )
                    }
                } else {
                    null
                }
            }
        }

    override fun indexOf(element: Any?): Int =
        when (kind) {
            // A match needs the wrapper type of this list's kind. super.indexOf then compares each
            // new wrapper by equals.
            0 -> if (element is FlatLanguageRef) super.indexOf(element) else -1
            else -> if (element is FlatTopicRef) super.indexOf(element) else -1
        }

    override fun lastIndexOf(element: Any?): Int =
        when (kind) {
            0 -> if (element is FlatLanguageRef) super.lastIndexOf(element) else -1
            else -> if (element is FlatTopicRef) super.lastIndexOf(element) else -1
        }

}
