package comparators

import app.staff.NoteChord

/**
 * Orders the chords of a song by their start time (in divisions);
 * kind 11 is the one the staff presenter sorts with.
 */
class SongComparator(private val kind: Int) : Comparator<NoteChord> {
    override fun compare(a: NoteChord, b: NoteChord): Int = a.startTime.compareTo(b.startTime)
}
