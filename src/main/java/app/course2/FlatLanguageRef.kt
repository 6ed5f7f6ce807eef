package app.course2

import app.flat.FlatTable

/**
 * One language of a resource: language 4, contentPath 6, subtitles 8 (FlatTopicRef tables),
 * duration 10, text 12.
 */
class FlatLanguageRef : FlatTable() {

    fun language(): String? = stringField(4)

    fun contentPath(): String? = stringField(6)

    fun duration(): Float = floatField(10)

    fun text(): String? = stringField(12)
}
