package app.course2

import app.flat.FlatTable

/**
 * A keyed text of the course file: key at slot 4, value at slot 6. The course title, a
 * reference to a resource by uid, a genre, and a song's record (key the pianist level, value the
 * task uid) are such tables.
 */
class FlatString : FlatTable() {

    fun key(): String? = stringField(4)

    fun value(): String? = stringField(6)
}
