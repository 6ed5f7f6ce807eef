/*
 * Exposes one vector field of the course table as a read-only list, chosen by kind, without
 * copying its elements. Each kind maps to one field offset, and size and get must agree on it: 0
 * reads offset 8, 1 reads 14, 2 reads 10, and any other value reads 12. Size comes from the vector
 * length, and get builds a fresh typed wrapper over the element's table on every call. The search
 * methods reject elements of the wrong wrapper type before falling back to a linear scan through
 * get.
 */
package app.course2

import app.flat.FlatTable

/**
 * Live collection views over one of the four vector fields of a CourseData.
 *
 * The actual size and element type are only known at runtime from the
 * section passed in, so each member switches on [kind] and casts to the
 * concrete flat-table type required.
 */
class SectionList(
    val data: CourseData,
    private val kind: Int
) : AbstractList<Any?>() {

    override val size: Int
        get() {
            // An absent field has offset 0 and is reported as an empty list rather than an error.
            return when (kind) {
                0 -> {
                    val t: FlatTable = data.course
                    val o = t.fieldOffset(8)
                    return if (o != 0) t.vectorLength(o) else 0
                }
                1 -> {
                    val t: FlatTable = data.course
                    val o = t.fieldOffset(14)
                    return if (o != 0) t.vectorLength(o) else 0
                }
                2 -> {
                    val t: FlatTable = data.course
                    val o = t.fieldOffset(10)
                    return if (o != 0) t.vectorLength(o) else 0
                }
                else -> {
                    val t: FlatTable = data.course
                    val o = t.fieldOffset(12)
                    return if (o != 0) t.vectorLength(o) else 0
                }
            }
        }

    /**
     * A non-matching type short-circuits to false, so the inherited scan, which calls get for
     * every index, runs only for the matching wrapper type.
     */
    override fun contains(element: Any?): Boolean =
        when (kind) {
            // contains() takes the element type by convention, so a wrong
            // type simply returns false rather than throwing.
            0 -> element is FlatLessonRef && super.contains(element)
            1 -> element is FlatEventRef && super.contains(element)
            2 -> element is FlatTaskRef && super.contains(element)
            else -> element is FlatTaskRecord && super.contains(element)
        }

    override fun get(index: Int): Any {
        when (kind) {
            0 -> {
                val t: FlatTable = data.course
                val o = t.fieldOffset(8)
                // When the field is absent, size is 0, so an in-range index never reaches the else
                // branch.
                return if (o != 0) {
                    // Vector entries are four-byte offsets, so index 3 reads the slot at
                    // vectorStart + 12, and indirect follows it to the element's table.
                    val s = t.indirect(t.vectorStart(o) + index * 4)
                    FlatLessonRef().also { it.init(s, t.buffer) }
                } else null!!
            }
            1 -> {
                val t: FlatTable = data.course
                val o = t.fieldOffset(14)
                return if (o != 0) {
                    val s = t.indirect(t.vectorStart(o) + index * 4)
                    FlatEventRef().also { it.init(s, t.buffer) }
                } else null!!
            }
            2 -> {
                val t: FlatTable = data.course
                val o = t.fieldOffset(10)
                return if (o != 0) {
                    val s = t.indirect(t.vectorStart(o) + index * 4)
                    FlatTaskRef().also { it.init(s, t.buffer) }
                } else null!!
            }
            else -> {
                val t: FlatTable = data.course
                val o = t.fieldOffset(12)
                return if (o != 0) {
                    val s = t.indirect(t.vectorStart(o) + index * 4)
                    FlatTaskRecord().also { it.init(s, t.buffer) }
                } else null!!
            }
        }
    }

    override fun indexOf(element: Any?): Int {
        return when (kind) {
            // indexOfFirst compares each freshly built wrapper with the argument using ==, so a
            // match depends on the wrapper types' equals.
            0 -> if (element !is FlatLessonRef) -1 else indexOfFirst { it == element }
            1 -> if (element !is FlatEventRef) -1 else indexOfFirst { it == element }
            2 -> if (element !is FlatTaskRef) -1 else indexOfFirst { it == element }
            else -> if (element !is FlatTaskRecord) -1 else indexOfFirst { it == element }
        }
    }

    /**
     * Same type check as indexOf; the inherited search then scans from the end.
     */
    override fun lastIndexOf(element: Any?): Int =
        when (kind) {
            0 -> if (element !is FlatLessonRef) -1 else super.lastIndexOf(element)
            1 -> if (element !is FlatEventRef) -1 else super.lastIndexOf(element)
            2 -> if (element !is FlatTaskRef) -1 else super.lastIndexOf(element)
            else -> if (element !is FlatTaskRecord) -1 else super.lastIndexOf(element)
        }
}
