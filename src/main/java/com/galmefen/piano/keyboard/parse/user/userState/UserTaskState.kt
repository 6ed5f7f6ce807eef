/*
 * Progress record stored in the Parse class UserTaskState, built on the shared user, uid and
 * status fields.
 */
package com.galmefen.piano.keyboard.parse.user.userState

import com.parse.ParseClassName
import com.parse.ParseUser
import com.galmefen.piano.keyboard.course.model.BaseCourseEntity

@ParseClassName("UserTaskState")
class UserTaskState : UserBaseState {

    constructor() : super()

    /**
     * The taskUid argument is stored in uid.
     */
    constructor(
        user: ParseUser, taskUid: String,
        status: BaseCourseEntity.Status
    ) : super() {
        this.user = user
        uid = taskUid
        this.status = status
    }
}
