package com.galmefen.piano.keyboard.tasks.keyboard

import androidx.core.view.children

import bolts.Task as BoltsTask

import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.tasks.player.TaskProvider
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.course.model.Task
import com.galmefen.piano.keyboard.course.model.events.CourseEventObject
import com.galmefen.piano.keyboard.course.model.events.NoteEvent
import app.di.AppComponent
import com.galmefen.piano.keyboard.audio.AudioAPI
import com.galmefen.piano.keyboard.course.model.events.HighlightEvent
import app.course.ResourcePathResolver
import app.midi.MidiInputSource
import com.galmefen.piano.keyboard.pianokeys.KeyboardView
import com.galmefen.piano.keyboard.pianokeys.PianoKeyView
import com.galmefen.piano.keyboard.pianokeys.SynthNote
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.settings.InputSelectionActivityVC

/**
 * The keyboard task's state: its task, the services it reads, and the notes of the chord being
 * played. A TaskProvider with no loading work of its own; load completes at once with this
 * instance.
 */
class KeyboardTaskFragmentVC(val task: Task) : TaskProvider {

    lateinit var globalSettings: GlobalSettings
    lateinit var soundEngine: AudioAPI
    lateinit var midiKeyboard: MidiInputSource
    lateinit var userDefaults: UserDefaults
    lateinit var resourceManager: ResourcePathResolver

    /** True while the task screen is shown and playing (between resume and pause). */
    var isActive = false

    /** The notes of the current chord still expected, one added by each chord NOTE event. */
    val chordNotes = mutableSetOf<Int>()

    /** The notes played toward the current chord within the chord window. */
    val pressedChordNotes = mutableSetOf<Int>()

    /** The time of the last chord note, or the gap since it (see KeyboardTaskFragment.noteOn). */
    var lastChordNoteTime = 0L

    val activeKeyIds = mutableSetOf<Int>()
    var startTimeMillis = System.currentTimeMillis()
    val hintKeyIds = mutableSetOf<Int>()

    /**
     * Dependencies are resolved at construction, so PAApp's component must already exist before
     * any instance is created.
     */
    init {
        val appComponent = PAApp.component as AppComponent
        globalSettings = appComponent.globalSettingsProvider.get()
        soundEngine = appComponent.soundEngineProvider.get()
        userDefaults = appComponent.userDefaultsProvider.get()
        midiKeyboard = appComponent.midiKeyboardProvider.get()
        resourceManager = appComponent.resourceManagerProvider.get() as ResourcePathResolver
    }

    val isAcousticInput get() = userDefaults.inputSourceType == InputSelectionActivityVC.InputSourceType.ACOUSTIC

    override fun load(): BoltsTask<TaskProvider> {
        return BoltsTask.forResult(this)
    }

    val isMidiInputActive: Boolean
        get() {
            return (userDefaults.inputSourceType == InputSelectionActivityVC.InputSourceType.MIDI &&
                    midiKeyboard.isConnected)
        }

    /**
     * True only for MUSIC tasks, and only with acoustic input or a connected MIDI keyboard
     * selected as input.
     */
    val isMusicInputRequired: Boolean
        get() {
            return (task.type == Task.Type.MUSIC &&
                    (isAcousticInput || isMidiInputActive))
        }

    /**
     * The on-screen keyboard takes no part in a MUSIC task whose notes come from the microphone
     * or a MIDI keyboard.
     */
    val isKeyboardDisabled: Boolean
        get() = isMusicInputRequired

    fun highlightKeys(keyboardView: KeyboardView, event: CourseEventObject) {
        // Untagged children are skipped. Tagged children must hold a SynthNote and the event must
        // be a NoteEvent, or the casts throw.
        val keys = keyboardView.children.filter {
            it.tag != null && (event as NoteEvent).matches((it.tag as SynthNote).note)
        }
        for (key in keys) {
            if (event is HighlightEvent) {
                // A clear event resets the overlay, releases the key if it is held, drops it from
                // highlightedKeys and skips highlighting.
                if (event.dismiss) {
                    // Reset the matching key's overlay and drop it from the highlighted keys
                    val keyView = keyboardView.children.firstOrNull { it.tag == key.tag }
                    if (keyView != null) {
                        (keyView as PianoKeyView).overlayState = KeyboardView.KeyOverlayState.NONE
                        if (keyboardView.pressedKeys.contains(keyView)) {
                            keyboardView.releaseKey(keyView)
                        }
                    }
                    keyboardView.highlightedKeys.remove(key)
                    continue
                }
                // The event's hint flag decides whether the key is shown as a hint.
                keyboardView.highlightKey(key, event.hint)
                continue
            }
            // A NoteEvent that is not a highlight event always highlights without the hint style.
            if (event is NoteEvent) {
                keyboardView.highlightKey(key, false)
            }
        }
    }
}
