package app.course2

import app.flat.FlatTable

/**
 * A song of the course file: uid 4, title 6, artist 8, resourceId 10 (its cover image resource),
 * keywords 12 (strings), genres 14 (FlatString tables), records 16 (FlatString tables, key the
 * pianist level, value the task uid).
 */
class FlatTaskRef : FlatTable() {

    fun uid(): String? = stringField(4)

    fun title(): String? = stringField(6)

    fun artist(): String? = stringField(8)

    fun resourceId(): String? = stringField(10)

    fun recordsLength(): Int = vectorSize(16)

    fun records(index: Int): FlatString = tableAt(16, index, FlatString())
}
