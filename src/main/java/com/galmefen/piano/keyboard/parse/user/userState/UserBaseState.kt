/*
 * Shared base for per-user progress records: a user pointer, a uid and a course status. Subclasses
 * supply the Parse class name and their constructors.
 */
package com.galmefen.piano.keyboard.parse.user.userState

import com.parse.ParseObject
import com.parse.ParseUser
import com.galmefen.piano.keyboard.course.model.BaseCourseEntity

abstract class UserBaseState : ParseObject() {
    var user: ParseUser?
        get() = getParseUser(kIdentifierKey)
        set(value) {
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
     * Stored as the enum ordinal and read back through Status.fromInt. A missing column reads as 0
     * before that mapping, and reordering the Status constants changes what stored rows mean.
     */
    var status: BaseCourseEntity.Status?
        get() = BaseCourseEntity.Status.fromInt(getInt(kLessonStatusKey))
        set(value) {
            if (value != null) {
                put(kLessonStatusKey, value.ordinal)
            }
        }

    companion object {
        private const val kIdentifierKey = "user"
        private const val kLessonIdKey = "uid"
        private const val kLessonStatusKey = "status"
    }
}
