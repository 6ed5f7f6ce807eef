/*
 * Stores a pitch as a step letter, an alter in semitones and an octave, and turns it into a MIDI
 * note number in which C in octave 4 is 60. equals and hashCode compare all three fields, and step
 * must be set first.
 */
package app.staff

class Pitch {
    var octave = 0
    var alter = 0
    lateinit var step: String

    /**
     * Adds the step's semitones above C, alter, and (octave + 1) * 12. For example, A with alter 0
     * in octave 4 gives 9 + 0 + 60 = 69. An unknown step counts as C.
     */
    fun midiNumber(): Int {
        var midiNum = 0
        midiNum +=
            when (step) {
                "A" -> 9
                "B" -> 11
                "C" -> 0
                "D" -> 2
                "E" -> 4
                "F" -> 5
                "G" -> 7
                else -> 0
            }

        midiNum += alter
        midiNum += (octave.toInt() + 1) * 12
        return midiNum
    }

    /** Other names callers use for [midiNumber]. */
    fun midiNote() = midiNumber()
    fun midiValue() = midiNumber()

    override fun toString(): String {
        return "Pitch(octave=$octave, alter=$alter, step=$step)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Pitch) return false

        if (octave != other.octave) return false
        if (alter != other.alter) return false
        if (step != other.step) return false

        return true
    }

    /**
     * Reads step, so calling it before step is set throws.
     */
    override fun hashCode(): Int {
        var result = octave
        result = 31 * result + alter
        result = 31 * result + step.hashCode()
        return result
    }


}
