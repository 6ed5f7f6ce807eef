/*
 * Gathers the state behind a troubleshooting menu of audio settings. It reads the stored
 * preferences and the audio API, keeps at most two microphones, and builds the menu rows once
 * through menuItems. The constructor records each row's starting option in menuSelections, and
 * settingsChanged later compares the rows against that record. indexForItem maps a row type to the
 * option index it should show, using the same preferences and microphone list.
 */
package app.troubleshoot

import com.galmefen.piano.keyboard.PAApp

import android.content.Context
import android.media.AudioDeviceInfo
import android.os.Build
import app.dispatch.TaskDispatcher
import app.login.ErrorSink
import com.galmefen.piano.keyboard.audio.AudioAPI
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.settings.InputSelectionActivityVC.InputSourceType
import com.galmefen.piano.keyboard.troubleshooting.TroubleshootMenuItem.TSMenuItem
import javax.inject.Provider

class AudioInputHelper(context: Context) {
    @JvmField
    var inputReady: Boolean = false

    val userDefaults: UserDefaults = (PAApp.component.userDefaultsProvider as Provider<*>).get() as UserDefaults

    val audioApi: AudioAPI = AudioAPI.getInstance()
    val microphones: List<AudioDeviceInfo>

    val hasAcousticMultiMic: Boolean

    val aaudioSupported: Boolean

    val queue = java.util.ArrayDeque<Any>(8)

    val menuSelections = LinkedHashMap<TSMenuItem, Int>()

    val menuItems = lazy(TaskDispatcher(this, 6))

    init {
        var availableMicrophones = audioApi.getAvailableMicrophones(context)
        // Only lists of two or more are cut, to their first two entries; for example, three
        // microphones keep indexes 0 and 1, while empty or single lists pass through unchanged.
        if (availableMicrophones.isNotEmpty() && availableMicrophones.size != 1) {
            availableMicrophones = availableMicrophones.take(2)
        }
        microphones = availableMicrophones

        hasAcousticMultiMic =
            userDefaults.inputSourceType == InputSourceType.ACOUSTIC && microphones.size > 1 && !audioApi.isCamcorderInput()

        // The SDK check comes first, so AudioAPI.isAAudioSupported is not called below API 27.
        aaudioSupported = Build.VERSION.SDK_INT >= 27 && AudioAPI.isAAudioSupported()

        (menuItems.value as List<MenuItemState>).forEach { item ->
            menuSelections.put(item.itemType, item.selectedOptionIndex)
        }
    }

    /** Whether any row now holds another option than it held when the menu opened. */
    val settingsChanged: Boolean
        get() = (menuItems.value as List<MenuItemState>).any { menuSelections[it.itemType] != it.selectedOptionIndex }

    fun indexForItem(item: MenuItemState): Int {
        return when (item.itemType) {
            TSMenuItem.AUDIO_MODE -> getAudioApiIndex()
            TSMenuItem.MIDI_SOUND -> {
                return if (userDefaults.enableMidiSound) 0 else 1
            }
            TSMenuItem.NOTE_RECOGNITION -> {
                val micId = userDefaults.selectedMicId
                // Returns 0 when micId is 0 or matches no kept microphone; for example, micId 42
                // with microphone ids [7, 42] returns 1.
                if (micId != 0) {
                    val size = microphones.size
                    var index: Int

                    index = 0
                    while (index < size) {
                        if (microphones[index].id == micId) {
                            return index
                        }
                        index += 1
                    }
                }
                0
            }
        }
    }

    private fun getAudioApiIndex(): Int {
        // Unspecified yields -1, an index that neither option button in MenuAdapter matches.
        val indexOfApi = when (audioApi.api) {
            AudioAPI.Api.AAudio -> 0
            AudioAPI.Api.OpenSLES -> 1
            AudioAPI.Api.Unspecified -> -1
        }

        return indexOfApi
    }
}
