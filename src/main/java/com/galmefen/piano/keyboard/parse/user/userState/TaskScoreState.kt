/*
 * Wraps the Parse class TaskScoreState, a score for one user and one uid with a type label, and
 * adds a constructor that fills all four fields at once.
 */
package com.galmefen.piano.keyboard.parse.user.userState

import com.parse.ParseClassName
import com.parse.ParseObject
import com.parse.ParseUser

@ParseClassName("TaskScoreState")
class TaskScoreState : ParseObject {
    /**
     * Parse builds instances of a registered subclass through this empty constructor, so it has to
     * stay.
     */
    constructor()
    /**
     * Each argument goes through its property setter, so the values land under the same column
     * keys the getters read.
     */
    constructor(
        user: ParseUser,
        uid: String,
        type: String,
        score: Double
    ) : this() {
        this.user = user
        this.uid = uid
        this.type = type
        this.score = score
    }

    var user: ParseUser?
        get() = getParseUser(kIdentifierKey)
        set(value) {
            if (value != null) {
                put(kIdentifierKey, value)
            }
        }

    var uid: String?
        get() = getString(kTaskIdKey)
        set(value) {
            if (value != null) {
                put(kTaskIdKey, value)
            }
        }

    var type: String?
        get() = getString(kTaskTypeKey)
        set(value) {
            if (value != null) {
                put(kTaskTypeKey, value)
            }
        }

    var score: Double
        get() = getDouble(kTaskScoreKey)
        set(value) {
            put(kTaskScoreKey, value)
        }

    companion object {
        private const val kIdentifierKey = "user"
        private const val kTaskIdKey = "uid"
        private const val kTaskTypeKey = "type"
        private const val kTaskScoreKey = "score"

    }
}
