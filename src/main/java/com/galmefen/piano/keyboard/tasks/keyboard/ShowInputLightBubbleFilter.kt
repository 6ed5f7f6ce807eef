/*
 * Selects key views whose SynthNote note the given event matches, using NoteEvent.matches rather
 * than a list lookup.
 */
package com.galmefen.piano.keyboard.tasks.keyboard

import android.view.View

import com.galmefen.piano.keyboard.course.model.events.CourseEventObject
import com.galmefen.piano.keyboard.course.model.events.NoteEvent
import com.galmefen.piano.keyboard.pianokeys.SynthNote

class ShowInputLightBubbleFilter(val event: CourseEventObject) : (View) -> Boolean {
    override fun invoke(view: View): Boolean {
        // The event must be a NoteEvent; the cast runs only when a view carries a tag.
        return view.tag != null && (event as NoteEvent).matches((view.tag as SynthNote).note)
    }
}
