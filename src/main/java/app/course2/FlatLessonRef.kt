package app.course2

import app.flat.FlatTable

/**
 * A lesson of the course file: uid 4, title 6, subtitle 8, premium 10, skippable 12, number 14,
 * section 16, pianistLevel 18, topics 20 (resource uids), tasks 22 (task uids).
 */
class FlatLessonRef : FlatTable() {

    fun uid(): String? = stringField(4)

    fun title(): String? = stringField(6)

    fun subtitle(): String? = stringField(8)

    fun premium(): Boolean = boolField(10)

    fun skippable(): Boolean = boolField(12)

    fun number(): Int = intField(14)

    fun section(): Int = intField(16)

    fun pianistLevel(): String? = stringField(18)

    fun topics(): List<String> = strings(20)

    fun tasks(): List<String> = strings(22)
}
