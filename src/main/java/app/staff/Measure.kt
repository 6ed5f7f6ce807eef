/*
 * Lists a measure's chords, forwarding every MutableList call to chords.
 */
package app.staff

data class Measure(
    val chords: ArrayList<NoteChord> = ArrayList<NoteChord>()
) : MutableList<NoteChord> by chords {
}
