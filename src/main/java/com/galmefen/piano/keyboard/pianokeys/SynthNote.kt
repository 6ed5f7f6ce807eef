package com.galmefen.piano.keyboard.pianokeys

/**
 * The note a piano key plays, kept as the key view's tag: its MIDI number, whether the key is
 * black, and the note name shown on the key and in its hint. Equal notes are equal tags, so a key
 * is found again by its tag after a relayout.
 */
data class SynthNote(val note: Int, val isBlack: Boolean) {

    /** The note name without octave, e.g. "C" for 60 and "C#" for 61. */
    val label: String
        get() = NAMES[note % 12]

    companion object {
        private val NAMES = arrayOf("C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B")
    }
}
