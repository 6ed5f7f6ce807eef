/*
 * A stateless singleton predicate that is true only for flagged note events.
 */
package com.galmefen.piano.keyboard.tasks.player

import com.galmefen.piano.keyboard.course.model.events.CourseEventObject
import com.galmefen.piano.keyboard.course.model.events.NoteEvent

object FlaggedNotePredicate : (CourseEventObject) -> Boolean {
    override fun invoke(obj: CourseEventObject): Boolean {
        // Any event that is not a NoteEvent yields false.
        return obj is NoteEvent && obj.flagged
    }
}
