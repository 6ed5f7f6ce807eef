/*
 * MANAGEMENT event holding only a uid, whose Subtype (pause, resume, end) is also its string form.
 */
package com.galmefen.piano.keyboard.course.model.events

class ManagementEvent(uid: String, val subtype: Subtype) : CourseEventObject(uid, Type.MANAGEMENT) {
    override fun toString(): String = subtype.toString()

    enum class Subtype {
        PAUSE, RESUME, END
    }
}
