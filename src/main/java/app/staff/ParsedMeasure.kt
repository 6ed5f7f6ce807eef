/*
 * Holds the timing, key, time signature, clef and chords read for one part of a measure, and
 * derives beat count and beat length from them. For example, divisions 4 and beatType 8 make a
 * beat two divisions long, so a duration of 12 gives 6 beats. With tempoTimeMultiplierConstant
 * 0.25 the same values give a secondsPerBeat of 0.5. Equality covers all nine constructor values.
 */
package app.staff

class ParsedMeasure(
    val divisions: Int,
    val tempoTimeMultiplierConstant: Float,
    val duration: Int,
    val fifths: Int,
    val beats: Int,
    val beatType: Int,
    val shortestNoteLength: Float,
    val clef: Clef?,
    val chords: List<NoteChord>?

) {
    /**
     * False when clef is null.
     */
    fun isGClef() = clef?.sign == "G"

    /** Beats in the part: its duration in divisions over the divisions of a beat of beatType. */
    fun beatCount(): Float = duration / (divisions * 4f / beatType)

    /** Seconds a beat lasts; tempoTimeMultiplierConstant is the seconds of a division. */
    val secondsPerBeat: Float
        get() = tempoTimeMultiplierConstant * divisions * 4f / beatType

    override fun toString(): String =
        "Parsed(" +
                "divisions=$divisions, " +
                "tempoTimeMultiplierConstant=$tempoTimeMultiplierConstant, " +
                "duration=$duration, " +
                "fifths=$fifths, " +
                "beats=$beats, " +
                "beatType=$beatType, " +
                "shortestNote=$shortestNoteLength, " +
                "clef=$clef, " +
                "chords=$chords" +
                ")"

    /**
     * The floats are compared with compareTo, so NaN equals NaN while 0.0 and -0.0 differ, which
     * matches Float.hashCode. chords are compared element by element as lists.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ParsedMeasure) return false

        return divisions == other.divisions &&
                tempoTimeMultiplierConstant.compareTo(other.tempoTimeMultiplierConstant) == 0 &&
                duration == other.duration &&
                fifths == other.fifths &&
                beats == other.beats &&
                beatType == other.beatType &&
                shortestNoteLength.compareTo(other.shortestNoteLength) == 0 &&
                clef == other.clef &&
                chords == other.chords
    }

    /**
     * Uses the same nine values as equals, and gives 0 for a null clef or null chords.
     */
    override fun hashCode(): Int {
        var result = divisions
        result = 31 * result + tempoTimeMultiplierConstant.hashCode()
        result = 31 * result + duration
        result = 31 * result + fifths
        result = 31 * result + beats
        result = 31 * result + beatType
        result = 31 * result + shortestNoteLength.hashCode()
        result = 31 * result + (clef?.hashCode() ?: 0)
        result = 31 * result + (chords?.hashCode() ?: 0)
        return result
    }

}
