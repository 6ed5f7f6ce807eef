package stafflogic

/**
 * The host of a staff presenter (the staff task fragment); the presenter keeps it as its chord
 * listener. Chord results themselves reach the host through app.staff.StaffListener.
 */
interface NoteEventListener
