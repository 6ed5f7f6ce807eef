package com.galmefen.piano.keyboard.course.model.events

/**
 * NOTES:
 *  C = 0
 *  SC = 1
 *  D = 2
 *  SD = 3
 *  E = 4
 *  F = 5
 *  SF = 6
 *  G = 7
 *  SG = 8
 *  A = 9
 *  SA = 10
 *  B = 11
 *
 *  @param step The Note
 *  @param octave The octave of the note; 0 means no specific octave
 *      (only the step is matched, and octave 4 is used for the midi note).
 */
open class NoteEvent(
    uid: String,
    type: Type = Type.NOTE,
    shift: Float,
    relativeToStart: Boolean,
    duration: Float = 0f,
    val step: NoteStep,
    val octave: Int,
    val isChord: Boolean = false
) : CourseEventObject(uid, type, null, shift, duration, relativeToStart) {

    /**
     * Splits a MIDI number into step and octave. For example, 60 gives C and octave 4. Inputs 12
     * to 23 yield octave 0, which is still matched and reported as that exact octave.
     */
    constructor(midiNote: Int) : this("(internal)", shift = 0f, relativeToStart = false,
        step = NoteStep.fromInt(midiNote), octave = (midiNote / 12) - 1) {
        exactOctave = true
    }

    private var exactOctave = false

    /**
     * With a specific octave the exact MIDI number must match. With octave 0 (not built from a
     * MIDI number) only the step is compared.
     */
    fun matches(midi: Int): Boolean {
        return if (octave != 0 || exactOctave) {
            midiNote == midi
        } else {
            step == NoteStep.fromInt(midi)
        }
    }

    enum class NoteStep(val value: Int) {
        C(0), SC(1), D(2), SD(3), E(4), F(5), SF(6), G(7), SG(8), A(9), SA(10), B(11);

        companion object {
            fun fromInt(value: Int): NoteStep {
                // A negative value leaves a negative remainder, so first() throws
                // NoSuchElementException.
                return values().first { it.value == value % 12 }
            }
            fun fromString(value: String): NoteStep? {
                return when (value) {
                    "C" -> C
                    "SC" -> SC
                    "D" -> D
                    "SD" -> SD
                    "E" -> E
                    "F" -> F
                    "SF" -> SF
                    "G" -> G
                    "SG" -> SG
                    "A" -> A
                    "SA" -> SA
                    "B" -> B
                    else -> null
                }
            }
        }

        /**
         * Sharps print with a leading "#", which fromString does not accept, so this text does not
         * parse back.
         */
        override fun toString(): String = when (this) {
            C -> "C"
            SC -> "#C"
            D -> "D"
            SD -> "#D"
            E -> "E"
            F -> "F"
            SF -> "#F"
            G -> "G"
            SG -> "#G"
            A -> "A"
            SA -> "#A"
            B -> "B"
        }
    }

    /**
     * Unless built from a MIDI number, octave 0 counts as octave 4. For example, A at octave 4
     * gives 12 * 5 + 9 = 69.
     */
    val midiNote: Int
        get() = 12 * ((if (octave == 0 && !exactOctave) 4 else octave) + 1) + step.value
}
