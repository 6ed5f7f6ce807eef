/*
 * Wraps the Parse class NotesPlayingEventResultsState, one result record for a user and a uid. It
 * holds hit and miss counts, a total chord count and two average timing deltas, one for negative
 * and one for positive offsets. Each property maps to one column named in the companion object.
 */
package com.galmefen.piano.keyboard.parse.user.userState

import com.parse.ParseClassName
import com.parse.ParseObject
import com.parse.ParseUser

@ParseClassName("NotesPlayingEventResultsState")
class NotesPlayingEventResultsState : ParseObject() {

    var user: ParseUser?
        get() = getParseUser(kIdentifierKey)
        set(value) {
            // Null is ignored instead of removing the field, and uid follows the same rule.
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

    /**
     * The counters and averages are stored as given, with no checks; a missing field reads back as
     * 0 or 0.0 through getInt and getDouble.
     */
    var missCount: Int
        get() = getInt(kMissCountKey)
        set(value) = put(kMissCountKey, value)

    var hitCount: Int
        get() = getInt(kHitCountKey)
        set(value) = put(kHitCountKey, value)

    var averageHitNegativeDeltaTime: Double
        get() = getDouble(KAverageHitNegativeDeltaTimeKey)
        set(value) = put(KAverageHitNegativeDeltaTimeKey, value)

    var averageHitPositiveDeltaTimeKey: Double
        get() = getDouble(KAverageHitPositiveDeltaTimeKey)
        set(value) = put(KAverageHitPositiveDeltaTimeKey, value)

    var totalChordsCount: Int
        get() = getInt(kTotalChordsCountKey)
        set(value) = put(kTotalChordsCountKey, value)

    companion object {
        private const val kIdentifierKey = "user"
        private const val kLessonIdKey = "uid"
        private const val kMissCountKey = "missCount"
        private const val kHitCountKey = "hitCount"
        private const val KAverageHitNegativeDeltaTimeKey = "averageHitNegativeDeltaTime"
        private const val KAverageHitPositiveDeltaTimeKey = "averageHitPositiveDeltaTime"
        private const val kTotalChordsCountKey = "totalChordsCount"
    }
}
