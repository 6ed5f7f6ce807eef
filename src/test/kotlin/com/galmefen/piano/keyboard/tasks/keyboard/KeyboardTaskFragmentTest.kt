/*
 * Tests how KeyboardTaskFragment checks played notes, on a Robolectric FragmentActivity. `setUp`
 * initializes AudioAPI, builds a skippable keyboard task and attaches a subclass that carries the
 * task's resource id and a view controller for that task. Tests send note events through
 * `onEvent`, play keys with `noteOn`, idle the main looper so the overlay updates posted there
 * take effect, and then read a key's overlay state by its MIDI number.
 */
package com.galmefen.piano.keyboard.tasks.keyboard

import androidx.fragment.app.FragmentActivity
import org.robolectric.RuntimeEnvironment
import com.galmefen.piano.keyboard.audio.AudioAPI
import com.galmefen.piano.keyboard.course.model.Task
import com.galmefen.piano.keyboard.course.model.TestTaskEntity
import com.galmefen.piano.keyboard.course.model.events.NoteEvent
import com.galmefen.piano.keyboard.course.model.events.NoteEvent.NoteStep
import com.galmefen.piano.keyboard.pianokeys.KeyboardView.KeyOverlayState
import com.galmefen.piano.keyboard.pianokeys.PianoKeyView
import com.galmefen.piano.keyboard.pianokeys.SynthNote
import com.galmefen.piano.keyboard.tasks.player.TimedCourseEvent
import androidx.core.view.children
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class KeyboardTaskFragmentTest {

    /** The fragment as the task player makes it, with the resource id the player sets. */
    class TaskFragment : KeyboardTaskFragment() {
        /**
         * Matches the uid of the entity built in setUp.
         */
        init { resourceId = "keyboard-task" }
    }

    private lateinit var fragment: KeyboardTaskFragment

    @Before
    fun setUp() {
        // Done before the fragment is made and attached.
        AudioAPI.initialize(RuntimeEnvironment.getApplication())
        val entity = TestTaskEntity("keyboard-task", Task.Type.KEYBOARD, subtype = Task.Subtype.KEYBOARD, skippable = true, title = null)
        // The controller is set before the commit, so the fragment has it when it is attached.
        fragment = TaskFragment().apply { kbdTaskVC = KeyboardTaskFragmentVC(Task(entity)) }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        ShadowLooper.idleMainLooper()
    }

    /**
     * An event at time 0.0 in octave 4, so the test expects C to land on MIDI 60 and E on 64.
     */
    private fun note(step: NoteStep, chord: Boolean = false) = TimedCourseEvent(
        0.0, NoteEvent("n", shift = 0f, relativeToStart = false, step = step, octave = 4, isChord = chord)
    )

    /**
     * Finds the keyboard child tagged with a SynthNote for that MIDI number; `first` throws if no
     * key matches.
     */
    private fun overlay(midi: Int) = fragment.keyboardView.children
        .first { (it.tag as? SynthNote)?.note == midi }.let { (it as PianoKeyView).overlayState }

    @Test
    fun wrongNoteIsMarkedAndTheRightOneMarksCorrect() {
        fragment.onEvent(note(NoteStep.C))
        // The awaited C is highlighted before anything is played.
        assertEquals(KeyOverlayState.HIGHLIGHT, overlay(60))

        fragment.noteOn(62)
        ShadowLooper.idleMainLooper()
        // 62 is not the awaited note, so it is marked wrong while 60 stays highlighted.
        assertEquals(KeyOverlayState.EXT_WRONG, overlay(62))
        assertEquals(KeyOverlayState.HIGHLIGHT, overlay(60))

        fragment.noteOn(60)
        ShadowLooper.idleMainLooper()
        assertEquals(KeyOverlayState.EXT_CORRECT, overlay(60))
        // The correct note clears the earlier wrong mark and ends the awaited event.
        assertEquals(KeyOverlayState.NONE, overlay(62))
        assertNull(fragment.currentNoteEvent)
    }

    @Test
    fun chordCountsOnlyWhenItsNotesComeWithinTheWindow() {
        fragment.onEvent(note(NoteStep.C, chord = true))
        // Two chord events queue C and E as a single chord.
        fragment.onEvent(note(NoteStep.E, chord = true))

        fragment.noteOn(60)
        // 80 ms between the two notes is meant to fall outside the chord window.
        Thread.sleep(80)
        fragment.noteOn(64) // too late: the chord starts again from this note
        ShadowLooper.idleMainLooper()
        // The chord is not yet complete, so 60 stays only highlighted.
        assertEquals(KeyOverlayState.HIGHLIGHT, overlay(60))

        fragment.noteOn(60) // together with the 64 before
        ShadowLooper.idleMainLooper()
        assertEquals(KeyOverlayState.EXT_CORRECT, overlay(60))
        assertEquals(KeyOverlayState.EXT_CORRECT, overlay(64))
        // Both keys are marked correct and no event is left to await.
        assertNull(fragment.currentNoteEvent)
    }
}
