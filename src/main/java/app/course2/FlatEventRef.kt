package app.course2

import app.flat.FlatTable

/**
 * A resource of the course file: uid 4, localizations 6 (FlatLanguageRef tables), type 8,
 * prefetched 10, subtype 12, and for a music resource its song id 14, divisions 16 and
 * duration 18.
 */
class FlatEventRef : FlatTable() {

    fun uid(): String? = stringField(4)

    fun type(): String? = stringField(8)

    fun prefetched(): Boolean = boolField(10)

    fun subtype(): String? = stringField(12)

    fun songId(): String? = stringField(14)

    fun divisions(): Int = intField(16)

    fun duration(): Float = floatField(18)
}
