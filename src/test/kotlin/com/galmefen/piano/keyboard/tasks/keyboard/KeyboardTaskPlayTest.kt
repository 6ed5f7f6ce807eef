package com.galmefen.piano.keyboard.tasks.keyboard

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.core.view.children
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.pianokeys.KeyboardView.KeyOverlayState
import com.galmefen.piano.keyboard.pianokeys.PianoKeyView
import com.galmefen.piano.keyboard.pianokeys.SynthNote
import com.galmefen.piano.keyboard.splash.SplashActivity
import com.galmefen.piano.keyboard.tasks.player.TaskPlayerActivity
import com.galmefen.piano.keyboard.tasks.summary.TaskSummaryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/** A new user plays the stubs' keyboard task (a note, then a chord) after a real launch. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w640dp-h360dp-land")
class KeyboardTaskPlayTest {
    /** Runs the main looper for [seconds] of clock and of real time (the task clock reads the wall clock). */
    private fun idle(seconds: Int) = repeat(seconds * 10) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(100)
    }

    /** Idles a second at a time until [done], for at most 10 s of wall clock (a loaded machine runs slower). */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) idle(1)
    }

    @Test
    fun playedByTapsAndMidiToItsSummary() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end && shadowOf(splash).nextStartedActivity == null) idle(1)
        // Frames come with the clock: the task clock reposts itself each frame, which an idle() would run forever.
        ShadowChoreographer.setPaused(true)
        val intent = TaskPlayerActivity.makeIntent(RuntimeEnvironment.getApplication(), "task-keys", "academy", false)
        val activity = Robolectric.buildActivity(TaskPlayerActivity::class.java, intent).setup().get()
        idle(2)
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<KeyboardTaskFragment>().single()
        val keys = fragment.keyboardView.children.filter { it.tag is SynthNote }.associateBy { (it.tag as SynthNote).note }
        fun state(note: Int) = (keys.getValue(note) as PianoKeyView).overlayState
        // A tap where a key shows on the screen, down and up, through the window's touch path.
        fun tap(note: Int) {
            val key = keys.getValue(note)
            val at = IntArray(2).also { key.getLocationInWindow(it) }
            val time = SystemClock.uptimeMillis()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) activity.window.decorView
                .dispatchTouchEvent(MotionEvent.obtain(time, time, action, at[0] + key.width / 2f, at[1] + key.height * 0.8f, 0))
        }

        // The keys fill the screen's width; the first NOTE (middle C) waits with its key highlighted.
        assertEquals(activity.window.decorView.width, fragment.keyboardView.width)
        assertTrue(activity.player.isPaused)
        assertEquals("ev-note-c", fragment.currentNoteEvent?.uid)
        assertEquals(KeyOverlayState.HIGHLIGHT, state(60))

        tap(62)
        assertEquals(KeyOverlayState.EXT_WRONG, state(62))
        assertTrue(activity.player.isPaused)
        tap(60)
        assertEquals(KeyOverlayState.EXT_CORRECT, state(60))
        assertFalse(activity.player.isPaused)

        // The chord C-E-G waits in turn; it comes from a MIDI keyboard, its notes within the chord window.
        idleUntil { activity.player.isPaused }
        assertTrue(activity.player.isPaused)
        assertEquals(listOf(KeyOverlayState.HIGHLIGHT), listOf(60, 64, 67).map(::state).distinct())
        val receiver = activity.midiKeyboard.lazyWriter.value
        for ((i, note) in listOf(60, 64, 67).withIndex()) receiver.onSend(byteArrayOf(0x90.toByte(), note.toByte(), 100), 0, 3, i + 1L)
        assertEquals(listOf(KeyOverlayState.EXT_CORRECT), listOf(60, 64, 67).map(::state).distinct())

        // The task ends in its summary, scored.
        idleUntil { activity.supportFragmentManager.findFragmentByTag(TaskSummaryFragment::class.java.name) != null }
        assertNotNull(activity.supportFragmentManager.findFragmentByTag(TaskSummaryFragment::class.java.name))
        assertEquals(3f, PAApp.component.courseManagerProvider.get().lessons[1].tasks.single().score, 0f)
    }
}
