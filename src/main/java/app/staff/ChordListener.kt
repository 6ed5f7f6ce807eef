package app.staff

/**
 * What the staff presenter's host hears about chords; the staff task fragment passes itself, as
 * its note-event listener.
 */
typealias ChordListener = stafflogic.NoteEventListener
