/*
 * Holds one parsed note or rest: its pitch, type, stem, duration, up to three beams, tie data and
 * links to its chord and tie partner. pitchName derives a letter name from the MIDI number that
 * Pitch computes. equals and hashCode use the same twelve value fields, so equal notes hash alike.
 */
package app.staff

import com.galmefen.piano.keyboard.staff.NoteType
import com.galmefen.piano.keyboard.staff.StemType
import com.galmefen.piano.keyboard.staff.TieOrientation

class Note() {
    var isRest = false
    var isChordNote = false
    var isDotted = false
    /**
     * pitch, noteType and stem are lateinit, so reading one before it is set throws. pitchName,
     * equals, hashCode and toString all read them.
     */
    lateinit var pitch: Pitch
    lateinit var noteType: NoteType
    lateinit var stem: StemType
    var duration: Int = 0

    /**
     * An absent beam is null; two null slots compare equal and hash to 0.
     */
    var beam1: Beam? = null
    var beam2: Beam? = null
    var beam3: Beam? = null

    var tieOrientation: TieOrientation? = null
    var linePosition = 0
    var chord: NoteChord? = null
    var tieEnd: Note? = null
    var tiedPrevious = false
    var isShifted = false

    /** The names some callers use for linePosition, isChordNote, stem, tiedPrevious and isShifted. */
    val verticalMoves get() = linePosition
    val isChord get() = isChordNote
    val stemType get() = stem
    val hasAlterSign get() = tiedPrevious
    var tiedNext by this::isShifted

    /**
     * Uses the pitch class of the MIDI number. For step B, alter -1 and octave 3, that is 58,
     * which gives 10 and "A#": black keys are always spelled as sharps.
     */
    fun pitchName(): String {
        var pitchName = ""
        val pitchOfKeyboard = this.pitch.midiNumber()
        // A negative MIDI number leaves a negative remainder, which matches no branch and returns
        // the empty initial value.
        when (pitchOfKeyboard % 12) {
            0 -> pitchName = "C"
            1 -> pitchName = "C#"
            2 -> pitchName = "D"
            3 -> pitchName = "D#"
            4 -> pitchName = "E"
            5 -> pitchName = "F"
            6 -> pitchName = "F#"
            7 -> pitchName = "G"
            8 -> pitchName = "G#"
            9 -> pitchName = "A"
            10 -> pitchName = "A#"
            11 -> pitchName = "B"
        }
        return pitchName
    }

    /**
     * chord, tieEnd, tiedPrevious and isShifted are not compared. pitch, noteType and stem must
     * be set first.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Note) return false

        return isRest == other.isRest &&
                isChordNote == other.isChordNote &&
                isDotted == other.isDotted &&
                pitch == other.pitch &&
                noteType == other.noteType &&
                stem == other.stem &&
                duration == other.duration &&
                beam1 == other.beam1 &&
                beam2 == other.beam2 &&
                beam3 == other.beam3 &&
                tieOrientation == other.tieOrientation &&
                linePosition == other.linePosition
    }

    /**
     * Combines exactly the fields that equals compares, so notes that are equal hash alike.
     */
    override fun hashCode(): Int {
        var result = isRest.hashCode()
        result = 31 * result + isChordNote.hashCode()
        result = 31 * result + isDotted.hashCode()
        result = 31 * result + pitch.hashCode()
        result = 31 * result + noteType.hashCode()
        result = 31 * result + stem.hashCode()
        result = 31 * result + duration
        result = 31 * result + (beam1?.hashCode() ?: 0)
        result = 31 * result + (beam2?.hashCode() ?: 0)
        result = 31 * result + (beam3?.hashCode() ?: 0)
        result = 31 * result + (tieOrientation?.hashCode() ?: 0)
        result = 31 * result + linePosition
        return result
    }

    /**
     * Prints linePosition under its alias name, verticalMoves.
     */
    override fun toString(): String {
        return "Note(rest=$isRest, isChord=$isChordNote, dot=$isDotted, pitch=$pitch, " +
                "type=$noteType, stem=$stem, duration=$duration, " +
                "beam1=$beam1, beam2=$beam2, beam3=$beam3, " +
                "tieOrientation=$tieOrientation, verticalMoves=$linePosition)"
    }
}
