package app.staff

import logging.AppLogger

/**
 * Tracks the pitches of one chord still to be played, with a hit window measured from the chord's
 * scale.
 */
class TiedNoteTracker(
    matcher: ChordMatcher,
    val chord: NoteChord
) {
    val leadTime: Int
    val matcher: ChordMatcher
    /**
     * Holds only the chord's tied pitches, not all of its notes.
     */
    val chordNotes: Set<Int>
    val hitWindowStart: Int
    val hitWindowEnd: Int
    val pendingNotes: LinkedHashSet<Int>

    /** A hit after this time (ms) is late; the chord is missed once [expiration] has passed. */
    val lateTiming: Int get() = hitWindowStart
    val expiration: Int get() = hitWindowEnd
    /** A postponed hit is scored when the playback reaches its chord. */
    val releaseTime: Int get() = leadTime

    init {
        val chordTime = this.chord.scale
        this.matcher = matcher
        // A chord at 2000 with a 300 ms late window and an 800 ms stop window gives a window of
        // 2300 to 2800.
        this.hitWindowStart = (matcher.lateWindowMs + chordTime).toInt()
        this.hitWindowEnd = (matcher.stopWindowMs + chordTime).toInt()
        this.leadTime = chordTime.toInt()

        val notes = chord.notes
        val readyNotes = ArrayList<Int>(notes.size)
        for (note in notes) {
            readyNotes.add(note.pitch.midiNote())
        }
        // The LinkedHashSet drops duplicate pitches and keeps chord order.
        this.pendingNotes = readyNotes.toCollection(LinkedHashSet())

        val tiedPitches = this.chord.getTiedNotePitches()
        this.chordNotes = tiedPitches

        // Notes still held from a tie are not expected again; newly tied ones are remembered
        val iterator = pendingNotes.iterator()
        while (iterator.hasNext()) {
            val pitch = iterator.next()
            // A pitch held over from a tie is consumed once, from this tracker and from the shared
            // set.
            if (matcher.allNotes.contains(pitch)) {
                iterator.remove()
                matcher.allNotes.remove(Integer.valueOf(pitch))
                AppLogger.instance.debug("activeTiedNotes: remove " + pitch)
            }
            // A pitch tied onward goes back into the shared set, so the next tracker skips it too.
            if (tiedPitches.contains(pitch)) {
                matcher.allNotes.add(pitch)
                AppLogger.instance.debug("activeTiedNotes: add " + pitch)
            }
        }
    }
}
