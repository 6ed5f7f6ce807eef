/*
 * Builds the troubleshooting menu's items from the current audio setup and stored preferences, and
 * keeps a snapshot of their starting selections. The constructor reads preferences, fetches the
 * microphone list and works out which categories apply. Only then does it touch the lazy items
 * list, whose builder depends on all of those. resolveOptionIndex turns each category's current
 * setting into an option index, and savedOptions lets the fragment compare later selections with
 * the starting ones.
 */
package com.galmefen.piano.keyboard.troubleshooting

import android.content.Context
import android.media.AudioDeviceInfo
import android.os.Build
import app.di.AppComponent
import app.prefs.UserDefaults
import app.troubleshooting.OptionsHolder
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.audio.AudioAPI
import com.galmefen.piano.keyboard.settings.InputSelectionActivityVC
import m.f.e

class TroubleshootingMenuFragmentVC(context: Context) {

    private val showNoteRecognition: Boolean
    private val audioModeSupported: Boolean
    private val audioApi: AudioAPI
    private val optionsHolder: OptionsHolder

    private lateinit var userDefaults: UserDefaults
    internal val microphones: List<AudioDeviceInfo>
    internal val savedOptions: MutableMap<TroubleshootMenuItem.TSMenuItem, Int>

    /**
     * Written by the fragment after each selection; starts false.
     */
    var allOptionsSaved: Boolean = false
    val items: List<TroubleshootMenuItem> by lazy {
        val retValue = mutableListOf<TroubleshootMenuItem>()

        // Categories that don't apply are left out, so list positions differ from enum order;
        // MIDI_SOUND is always present.
        if (showNoteRecognition) {
            retValue.add(
                TroubleshootMenuItem(
                    TroubleshootMenuItem.TSMenuItem.NOTE_RECOGNITION
                ).apply {
                    selectedOptionIndex = resolveOptionIndex(this@TroubleshootingMenuFragmentVC, this)
                }
            )
        }

        if (audioModeSupported) {
            retValue.add(
                TroubleshootMenuItem(
                    TroubleshootMenuItem.TSMenuItem.AUDIO_MODE
                ).apply {
                    selectedOptionIndex = resolveOptionIndex(this@TroubleshootingMenuFragmentVC, this)
                }
            )
        }

        retValue.add(
            TroubleshootMenuItem(
                TroubleshootMenuItem.TSMenuItem.MIDI_SOUND
            ).apply {
                selectedOptionIndex = resolveOptionIndex(this@TroubleshootingMenuFragmentVC, this)
            }
        )

        e.N(retValue)
        retValue
    }

    init {
        userDefaults = (PAApp.component as AppComponent).userDefaultsProvider.get()
        audioApi = AudioAPI.getInstance()

        var inputs = audioApi.getAvailableMicrophones(context)
        // Lists of zero or one microphone are used as they are.
        if (inputs.isEmpty() || inputs.size == 1) {
            microphones = inputs
        } else {
            microphones = e.J(inputs, 2)
        }

        // E.g. acoustic input with two microphones shows the category; another input type, or a
        // single microphone, hides it.
        showNoteRecognition = userDefaults.inputSourceType == InputSelectionActivityVC.InputSourceType.ACOUSTIC
                && microphones.size > 1
        // AAudio mode needs API level 27 or later and library support.
        audioModeSupported = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
                && AudioAPI.isAAudioSupported()

        optionsHolder = OptionsHolder()
        savedOptions = mutableMapOf()
        // Initialize saved options
        items.forEach { savedOptions[it.itemType] = it.selectedOptionIndex }
    }

    private fun getAudioApi(): AudioAPI.Api {
        return audioApi.api
    }

    private fun getSelectedMicId(): Int {
        return userDefaults.settings.userDefaultsPrefs.getInt(
            "audioSelectedMicId",
            0
        )
    }

    private fun isMidiSoundEnabled(): Boolean {
        return userDefaults.settings.userDefaultsPrefs.getBoolean(
            "audioEnableMidiSound",
            true
        )
    }

    companion object {
        fun resolveOptionIndex(vc: TroubleshootingMenuFragmentVC, item: TroubleshootMenuItem): Int {
            return when (item.itemType) {
                TroubleshootMenuItem.TSMenuItem.NOTE_RECOGNITION -> {
                    val selectedMic = vc.getSelectedMicId()
                    // 0 means no stored microphone. An id not in the list gives −1, raised to 0:
                    // ids [3, 7] with stored 7 give 1, and stored 9 gives 0.
                    if (selectedMic != 0)
                        vc.microphones.indexOfFirst { it.id == selectedMic }.coerceAtLeast(0)
                    else 0
                }
                TroubleshootMenuItem.TSMenuItem.AUDIO_MODE -> {
                    // Option index by the ordinal of the active audio API
                    when (vc.getAudioApi().ordinal) {
                        // Ordinals 0, 1 and 2 map to −1, 1 and 0; any other ordinal throws
                        // NoWhenBranchMatchedException.
                        0 -> -1
                        1 -> 1
                        2 -> 0
                        else -> throw NoWhenBranchMatchedException()
                    }
                }
                TroubleshootMenuItem.TSMenuItem.MIDI_SOUND -> {
                    // The preference defaults to true, so with nothing stored the index is 0.
                    if (vc.isMidiSoundEnabled()) 0
                    else 1
                }
            }
        }
    }
}
