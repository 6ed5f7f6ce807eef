package app.course2

import app.flat.FlatTable

/** One subtitle file of a resource's language: language 4, path 6. */
class FlatTopicRef : FlatTable() {

    fun language(): String? = stringField(4)

    fun path(): String? = stringField(6)
}
