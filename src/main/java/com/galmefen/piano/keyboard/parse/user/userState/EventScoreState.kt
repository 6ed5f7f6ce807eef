/*
 * Wraps the Parse class EventScoreState in typed properties: a user pointer, a uid, a type and a
 * numeric score, each read and written under a fixed column name held in the companion object.
 */
package com.galmefen.piano.keyboard.parse.user.userState

import com.parse.ParseClassName
import com.parse.ParseObject
import com.parse.ParseUser

@ParseClassName("EventScoreState")
class EventScoreState : ParseObject() {

    var user: ParseUser?
        get() = getParseUser(kIdentifierKey)
        set(value) {
            // A null assignment is ignored, so the stored user cannot be cleared through this
            // property; uid and type follow the same rule.
            if (value != null) {
                put(kIdentifierKey, value)
            }
        }

    var uid: String?
        get() = getString(kLessonIdKey)
        set(value) {
            if (value != null) {
                put(kLessonIdKey, value)
            }
        }

    var type: String?
        get() = getString(kLessonTypeKey)
        set(value) {
            if (value != null) {
                put(kLessonTypeKey, value)
            }
        }

    /**
     * There is no null guard here: getDouble reads a missing field back as 0.0.
     */
    var score: Double
        get() = getDouble(kLessonScoreKey)
        set(value) = put(kLessonScoreKey, value)

    companion object {
        private const val kIdentifierKey = "user"
        private const val kLessonIdKey = "uid"
        private const val kLessonTypeKey = "type"
        private const val kLessonScoreKey = "score"
    }
}
