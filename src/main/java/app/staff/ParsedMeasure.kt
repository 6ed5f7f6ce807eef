package app.staff

class ParsedMeasure(
    val divisions: Int,
    val tempoTimeMultiplier: Float,
    val duration: Int,
    val fifths: Int,
    val beats: Int,
    val beatType: Int,
    val shortestNote: Float,
    val clef: Clef?,
    val chords: ArrayList<Measure>?

) {
    /**
     * This is false when there is no clef.
     */
    fun isGClef() = clef?.sign == "G"

    override fun toString(): String =
        "Parsed(" +
                "divisions=$divisions, " +
                "tempoTimeMultiplierConstant=$tempoTimeMultiplier, " +
                "duration=$duration, " +
                "fifths=$fifths, " +
                "beats=$beats, " +
                "beatType=$beatType, " +
                "shortestNote=$shortestNote, " +
                "clef=$clef, " +
                "chords=$chords" +
                ")"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ParsedMeasure) return false

        return divisions == other.divisions &&
                tempoTimeMultiplier.compareTo(other.tempoTimeMultiplier) == 0 &&
                duration == other.duration &&
                fifths == other.fifths &&
                beats == other.beats &&
                beatType == other.beatType &&
                shortestNote.compareTo(other.shortestNote) == 0 &&
                clef == other.clef &&
                chords == other.chords
    }

    /**
     * This hashes exactly the fields equals compares, including both floats.
     */
    override fun hashCode(): Int {
        var result = divisions
        result = 31 * result + tempoTimeMultiplier.hashCode()
        result = 31 * result + duration
        result = 31 * result + fifths
        result = 31 * result + beats
        result = 31 * result + beatType
        result = 31 * result + shortestNote.hashCode()
        result = 31 * result + (clef?.hashCode() ?: 0)
        result = 31 * result + (chords?.hashCode() ?: 0)
        return result
    }

}
