/*
 * Pairs a troubleshooting menu category with its chosen option index, defaulting to the first.
 */
package com.galmefen.piano.keyboard.troubleshooting

data class TroubleshootMenuItem(
    val itemType: TSMenuItem,
    var selectedOptionIndex: Int = 0
) {

    enum class TSMenuItem {
        NOTE_RECOGNITION,
        AUDIO_MODE,
        MIDI_SOUND
    }
}
