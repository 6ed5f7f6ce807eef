package app.course2

import app.flat.FlatTable

/**
 * Read-only view over a CourseBuffer.
 *
 * Each section field is represented by a SectionList that wraps the
 * vector directly rather than copying its elements.
 */
class CourseData(val course: CourseBuffer) {
    /**
     * Slot 6 holds an offset to a nested table, and that table's own slot 6 holds the text. The
     * title is null when either is absent.
     */
    val title: String?
        get() {
            val t: FlatTable = course
            val o = t.fieldOffset(6)
            val s = if (o != 0) {
                val sl = t.indirect(o + t.position)
                FlatString().also { it.init(sl, t.buffer) }
            } else null
            if (s != null) {
                val st: FlatString = s
                val o2 = st.fieldOffset(6)
                val str = if (o2 != 0) st.readString(o2 + st.position) else null
                if (str != null) {
                    return str
                }
            }
            return null
        }

    // kind: 0=lessons, 1=resources, 2=songs, 3=tasks
    val lessons = SectionList(this, 0)

    /**
     * All four lists are built once per CourseData and read the buffer only when accessed.
     */
    val resources = SectionList(this, 1)

    val songs = SectionList(this, 2)

    val tasks = SectionList(this, 3)
}
