/*
 * Tests whether an event is a flagged note that is not followed by another flagged note.
 */
package com.galmefen.piano.keyboard.tasks.player

import com.galmefen.piano.keyboard.course.model.events.CourseEventObject
import com.galmefen.piano.keyboard.course.model.events.NoteEvent

class StandaloneNotePredicate(val nextEvent: CourseEventObject?)
    : (CourseEventObject) -> Boolean {

    override fun invoke(obj: CourseEventObject): Boolean {
        // Example: if nextEvent is a flagged NoteEvent, this is false; if it is null or not a
        // note, any flagged NoteEvent passes.
        return (obj is NoteEvent &&
                obj.flagged &&
                (nextEvent !is NoteEvent || !FlaggedNotePredicate(nextEvent)))
    }
}
