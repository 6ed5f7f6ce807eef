package app.staff

import com.galmefen.piano.keyboard.staff.NoteStyle
import org.junit.Assert.assertEquals
import org.junit.Test
import stafflogic.ChordBucket
import java.io.File
import java.io.FileInputStream

/** Notes played against the chords of a parsed score, with the staff task's windows (ms). */
class ChordMatcherTest {

    private val hits = mutableListOf<Pair<NoteChord, Boolean>>()
    private val wrongKeys = mutableListOf<Int>()

    private val listener = object : StaffListener {
        override fun onKeyTouched(key: Int) { wrongKeys += key }
        override fun onSelectionChanged(chord: NoteChord, isLate: Boolean) { hits += chord to isLate }
        override fun onNoteAdded(chord: NoteChord) {}
        override fun onNoteRemoved(chord: NoteChord) {}
        override fun onNoteTapped(chord: NoteChord) {}
        override fun onNoteMissed(chord: NoteChord) {}
    }

    private fun trebleChords(): List<NoteChord> {
        val file = File(javaClass.getResource("/staff/two-staves.musicxml")!!.toURI())
        val parser = FileInputStream(file).use { MusicXmlParser(it, 120f, NoteStyle.ALL_SIGNS).apply { parse() } }
        return parser.buildPart(0).chords!!
    }

    // Early 250 ms, late 300 ms, stop 800 ms; late hits count, wrong keys are reported (stop-on-missing-key).
    private fun matcher(chords: List<NoteChord>) =
        ChordMatcher(chords, listener, 0.25f, 0.3f, 0.8f, true, false, true, false)

    @Test
    fun hitWithinTheLateWindowIsOnTimeAfterItLate() {
        val chords = trebleChords()
        val matcher = matcher(chords)
        // B3 at 500 ms and F#4 at 1000 ms.
        matcher.activeBuckets.add(ChordBucket(matcher, chords[1]))
        matcher.activeBuckets.add(ChordBucket(matcher, chords[2]))

        matcher.positionMs = 750
        matcher.noteOn(59)
        matcher.positionMs = 1400
        matcher.noteOn(66)

        assertEquals(listOf(chords[1] to false, chords[2] to true), hits)
        // F#4 is the later chord's: the earlier, hit one takes it for no wrong key.
        assertEquals(emptyList<Int>(), wrongKeys)
        assertEquals(2, matcher.hitCount)
    }

    @Test
    fun chordIsHitOnlyOnceAllItsNotesArePlayed() {
        val chords = trebleChords()
        val matcher = matcher(chords)
        // C5 + E5 at 0 ms.
        matcher.activeBuckets.add(ChordBucket(matcher, chords[0]))

        matcher.noteOn(72)
        assertEquals(emptyList<Pair<NoteChord, Boolean>>(), hits)
        matcher.noteOn(61)
        matcher.noteOn(76)

        assertEquals(listOf(chords[0] to false), hits)
        assertEquals(listOf(61), wrongKeys)
        assertEquals(1, matcher.hitCount)
    }

    @Test
    fun missedChordWaitingInStopModeIsTakenLateAndHoldsBackLaterChords() {
        val chords = trebleChords()
        val matcher = matcher(chords)
        // The staff stopped on B3 (500 ms): the task moved its bucket to the missed ones.
        matcher.missedBuckets.add(ChordBucket(matcher, chords[1]))
        matcher.activeBuckets.add(ChordBucket(matcher, chords[2]))

        matcher.positionMs = 1000
        matcher.noteOn(66)
        assertEquals(emptyList<Pair<NoteChord, Boolean>>(), hits)
        matcher.noteOn(59)

        assertEquals(listOf(chords[1] to true), hits)
        assertEquals(emptyList<ChordBucket>(), matcher.missedBuckets)
    }
}
