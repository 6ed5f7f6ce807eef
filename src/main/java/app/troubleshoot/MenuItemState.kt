/*
 * Holds one troubleshooting menu row: which setting it is and which of its two options is chosen,
 * with value equality over both fields.
 */
package app.troubleshoot

import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.troubleshooting.TroubleshootMenuItem.TSMenuItem

class MenuItemState(val itemType: TSMenuItem) {
    /**
     * Starts at the first option; 0 and 1 match the row's two buttons.
     */
    var selectedOptionIndex = 0

    /**
     * The string ids of the row's two options, in option order (AudioInputHelper.indexForItem):
     * AAudio / OpenSL ES, MIDI sound on / off, the first / second microphone.
     */
    fun getMenuItemLabels(): List<Int> = when (itemType) {
        TSMenuItem.AUDIO_MODE -> listOf(R.string.ts_audio_mode_aaudio, R.string.ts_audio_mode_opensles)
        TSMenuItem.MIDI_SOUND -> listOf(R.string.ts_midi_sound_on, R.string.ts_midi_sound_off)
        TSMenuItem.NOTE_RECOGNITION -> listOf(R.string.ts_microphone_1, R.string.ts_microphone_2)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is MenuItemState) {
            return false
        }
        return itemType == other.itemType && selectedOptionIndex == other.selectedOptionIndex
    }

    override fun hashCode(): Int {
        var result = itemType.hashCode()
        // Mixes both fields that equals compares; for example, a type hash h with index 1 gives h
        // * 31 + 1.
        result = result * 31 + selectedOptionIndex
        return result
    }

    override fun toString(): String {
        return "TroubleshootMenuItem(itemType=$itemType, selectedOptionIndex=$selectedOptionIndex)"
    }
}
