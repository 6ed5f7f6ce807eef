package com.galmefen.piano.keyboard.tasks.keyboard

import androidx.fragment.app.FragmentActivity
import org.robolectric.RuntimeEnvironment
import com.galmefen.piano.keyboard.audio.AudioAPI
import com.galmefen.piano.keyboard.course.model.Lesson
import com.galmefen.piano.keyboard.course.model.ScoringPolicy
import com.galmefen.piano.keyboard.course.model.Task
import com.galmefen.piano.keyboard.course.model.TaskEntity
import com.galmefen.piano.keyboard.course.model.events.CourseEventObject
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
        init { resourceId = "keyboard-task" }
    }

    private lateinit var fragment: KeyboardTaskFragment

    @Before
    fun setUp() {
        AudioAPI.initialize(RuntimeEnvironment.getApplication())
        val entity = object : TaskEntity {
            override val uid = "keyboard-task"
            override val title: String? = null
            override val subtitle: String? = null
            override val premium = false
            override val skippable = true
            override val type = Task.Type.KEYBOARD
            override val subtype = Task.Subtype.KEYBOARD
            override val staffType = Task.StaffType.NONE
            override val stopOnMissingKeystroke = false
            override val resources: List<com.galmefen.piano.keyboard.course.model.Resource>? = null
            override val events = emptyList<CourseEventObject>()
            override val scoringPolicy = ScoringPolicy()
            override var lesson: Lesson? = null
            override val failOnMissingKeystrokes = 0
        }
        fragment = TaskFragment().apply { kbdTaskVC = KeyboardTaskFragmentVC(Task(entity)) }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        ShadowLooper.idleMainLooper()
    }

    private fun note(step: NoteStep, chord: Boolean = false) = TimedCourseEvent(
        0.0, NoteEvent("n", shift = 0f, relativeToStart = false, step = step, octave = 4, isChord = chord)
    )

    private fun overlay(midi: Int) = fragment.keyboardView.children
        .first { (it.tag as? SynthNote)?.note == midi }.let { (it as PianoKeyView).overlayState }

    @Test
    fun wrongNoteIsMarkedAndTheRightOneMarksCorrect() {
        fragment.onEvent(note(NoteStep.C))
        assertEquals(KeyOverlayState.HIGHLIGHT, overlay(60))

        fragment.noteOn(62)
        ShadowLooper.idleMainLooper()
        assertEquals(KeyOverlayState.EXT_WRONG, overlay(62))
        assertEquals(KeyOverlayState.HIGHLIGHT, overlay(60))

        fragment.noteOn(60)
        ShadowLooper.idleMainLooper()
        assertEquals(KeyOverlayState.EXT_CORRECT, overlay(60))
        assertEquals(KeyOverlayState.NONE, overlay(62))
        assertNull(fragment.currentNoteEvent)
    }

    @Test
    fun chordCountsOnlyWhenItsNotesComeWithinTheWindow() {
        fragment.onEvent(note(NoteStep.C, chord = true))
        fragment.onEvent(note(NoteStep.E, chord = true))

        fragment.noteOn(60)
        Thread.sleep(80)
        fragment.noteOn(64) // too late: the chord starts again from this note
        ShadowLooper.idleMainLooper()
        assertEquals(KeyOverlayState.HIGHLIGHT, overlay(60))

        fragment.noteOn(60) // together with the 64 before
        ShadowLooper.idleMainLooper()
        assertEquals(KeyOverlayState.EXT_CORRECT, overlay(60))
        assertEquals(KeyOverlayState.EXT_CORRECT, overlay(64))
        assertNull(fragment.currentNoteEvent)
    }
}
