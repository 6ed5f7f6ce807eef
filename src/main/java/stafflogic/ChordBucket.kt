package stafflogic

/** The staff task's name for the matcher's per-chord tracker (pitches still due, hit window). */
typealias ChordBucket = app.staff.TiedNoteTracker
