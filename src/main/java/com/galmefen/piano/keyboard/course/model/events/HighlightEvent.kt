/*
 * Note event tagged HIGHLIGHT that adds hint, hideOnPlay and dismiss flags; dismiss selects
 * HIGHLIGHT_DISMISS or HIGHLIGHT_SHOW as its string form.
 */
package com.galmefen.piano.keyboard.course.model.events

class HighlightEvent(
    uid: String,
    step: NoteStep,
    octave: Int,
    shift: Float,
    relativeToStart: Boolean,
    duration: Float,
    val hint: Boolean,
    val hideOnPlay: Boolean,
    val dismiss: Boolean = false
) : NoteEvent(uid, Type.HIGHLIGHT, shift, relativeToStart, duration, step, octave) {
    override fun toString(): String = if (dismiss) "${type}_DISMISS" else "${type}_SHOW"
}
