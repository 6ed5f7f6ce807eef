/*
 * Progress record stored in the Parse class UserLevelState, built on the shared user, uid and
 * status fields.
 */
package com.galmefen.piano.keyboard.parse.user.userState

import com.parse.ParseClassName
import com.parse.ParseUser
import com.galmefen.piano.keyboard.course.model.BaseCourseEntity

@ParseClassName("UserLevelState")
class UserLevelState : UserBaseState {

    constructor() : super()

    /**
     * The lessonUid argument is stored in uid.
     */
    constructor(
        user: ParseUser,
        lessonUid: String,
        status: BaseCourseEntity.Status
    ) : super() {
        this.user = user
        uid = lessonUid
        this.status = status
    }
}
