package app.staff

import com.galmefen.piano.keyboard.staff.NoteStyle
import com.galmefen.piano.keyboard.staff.TieOrientation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.io.FileInputStream

/** Parses a small grand-staff score the way StaffFileLoader does and reads both staves back. */
class MusicXmlParserTest {

    private fun parse(): MusicXmlParser {
        val file = File(javaClass.getResource("/staff/two-staves.musicxml")!!.toURI())
        return FileInputStream(file).use { stream ->
            MusicXmlParser(stream, 120f, NoteStyle.ALL_SIGNS).apply { parse() }
        }
    }

    @Test
    fun parsesTimingStavesTiesAndAccidentals() {
        val parser = parse()
        val treble = parser.buildPart(0)
        val bass = parser.buildPart(1)

        // Divisions 2 at tempo 120: a division lasts 0.25 s.
        assertEquals(2, treble.divisions)
        assertEquals(0.25f, treble.tempoTimeMultiplierConstant, 0f)
        assertEquals(16, parser.totalDuration)
        assertFalse(parser.isSingleStaff())
        assertEquals("G", treble.clef?.sign)
        assertEquals("F", bass.clef?.sign)

        // Chords in time order per staff, with their staff number; both staves merged by onset.
        val trebleChords = treble.chords!!
        val bassChords = bass.chords!!
        assertEquals(listOf(0, 2, 4, 6, 8, 12), trebleChords.map { it.startTime })
        assertEquals(listOf(0, 4, 8), bassChords.map { it.startTime })
        assertTrue(trebleChords.all { it.tieCount == 1 } && bassChords.all { it.tieCount == 2 })
        assertEquals(listOf(0, 0, 2, 4, 4, 6, 8, 8, 12), parser.groups.map { it.startTime })
        assertEquals(1000f, trebleChords[2].scale, 0f)

        // The <chord/> note joins the chord before it.
        assertEquals(listOf(72, 76), trebleChords[0].notes.map { it.pitch.midiNumber() })
        assertEquals(listOf(48, 55), bassChords[0].notes.map { it.pitch.midiNumber() })

        // Staff positions from the reference C: C4 under the G clef, C2 on the other staff; negative below it.
        assertEquals(listOf(7, 9), trebleChords[0].notes.map { it.linePosition })
        assertEquals(-1, trebleChords[1].notes[0].linePosition) // B3
        assertEquals(3, trebleChords[2].notes[0].linePosition) // F#4 sits on F
        assertEquals(listOf(7, 11), bassChords[0].notes.map { it.linePosition })
        assertEquals(-2, bassChords[1].notes[0].linePosition) // A1
        assertEquals(-1, bassChords[2].notes[0].linePosition) // Bb1 sits on B

        // The tie start keeps its orientation; the stop note has none.
        assertEquals(TieOrientation.OVER, trebleChords[3].notes[0].tieOrientation)
        assertNull(trebleChords[4].notes[0].tieOrientation)

        // Accidentals: F#4 shows a sign, again after the bar line; Bb1 shows a flat.
        assertEquals(listOf(false, false, true, false, false, true), trebleChords.map { it.hasAlterSign })
        assertEquals(1, trebleChords[2].sharpCount)
        assertTrue(bassChords[2].hasAlterSign)
        assertEquals(1, bassChords[2].flatCount)

        // Fingerings of the lower staff are drawn top down, lowest finger number first.
        assertEquals(listOf(1, 5), bassChords[0].fingerings)
    }
}
