package com.galmefen.piano.keyboard.tasks.staff

import android.os.Looper
import androidx.core.view.children
import app.staff.StaffView
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.splash.SplashActivity
import com.galmefen.piano.keyboard.staff.ChordState
import com.galmefen.piano.keyboard.tasks.player.TaskPlayerActivity
import com.galmefen.piano.keyboard.tasks.summary.TaskSummaryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/**
 * A new user reads the stubs' first tune on the staff, then plays it in time, skipping its last two notes;
 * the songbook's grand-staff song shows both hands' staves.
 */
@RunWith(RobolectricTestRunner::class)
class StaffTaskPlayTest {
    /** Runs the main looper [tenths] tenths of a second, the wall clock (the task's and the staff's time) along. */
    private fun idle(tenths: Int) = repeat(tenths) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(100)
    }

    /** A real launch, then the task player on [taskId]. */
    private fun launchAndOpen(taskId: String, category: String): TaskPlayerActivity {
        // The task clock reposts a frame callback each frame: frames come as the looper's clock is advanced.
        ShadowChoreographer.setPaused(true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end && shadowOf(splash).nextStartedActivity == null) idle(10)
        val intent = TaskPlayerActivity.makeIntent(RuntimeEnvironment.getApplication(), taskId, category, false)
        return Robolectric.buildActivity(TaskPlayerActivity::class.java, intent).setup().get()
    }

    @Test
    fun playedNotesAreHitSkippedOnesMissedAndTheScoreGivesTheStars() {
        val activity = launchAndOpen("task-read-ode", "academy")
        idle(20)
        val staff = activity.supportFragmentManager.fragments.filterIsInstance<StaffTaskFragment>().first()
        val keys = staff.notePlayingListener
        // A touch near a black key's left side takes that key, not the white key under it.
        val bar = staff.keyboardView.keyboardTouchBar
        val black = bar.blackKeysList!!.first()
        assertEquals(black, bar.findKeyAt(black.left + black.width / 10, black.top + black.height / 2))
        // The static phase: one treble staff, a chord view for each of its 8 notes; each note at the user's pace.
        val staves = staff.staffLayout.staffGroup.children.map { it as StaffView }.toList()
        assertEquals(listOf(8), staves.map { it.chordViewsByChord.size })
        // Laid out left to right, in time order.
        val lefts = staves[0].chordViewsByChord.values.map { it.items.first().left }
        assertEquals(lefts.sorted().distinct(), lefts)
        for (note in listOf(64, 64, 65, 67, 67, 65, 64, 62)) {
            keys.noteOn(note); keys.noteOff(note); idle(2)
        }
        assertTrue(staff.practicePresenter!!.chords.all { it.state == ChordState.HIT })

        // The timed phase: the staff scrolls with the clock; the first 6 notes are played as they reach the line.
        while (staff.staffTaskVC.isCurrentEventStatic()) idle(1)
        val presenter = staff.practicePresenter!!
        val scroll = staff.staffLayout.scrollView
        val scrollAtStart = scroll.scrollX
        repeat(70) {
            idle(1)
            // A chord is due once its bucket is open (early window) and it is at most 150 ms from the line.
            val due = presenter.matcher.activeBuckets.map { it.chord }
                .firstOrNull { it.state == ChordState.NORMAL && it.scale <= presenter.positionMs + 150 && presenter.chords.indexOf(it) < 6 }
            due?.notes?.first()?.pitch?.midiNote()?.let { keys.noteOn(it); keys.noteOff(it) }
        }
        assertTrue(scroll.scrollX > scrollAtStart)
        assertEquals(List(6) { ChordState.HIT } + List(2) { ChordState.MISS }, presenter.chords.map { it.state })

        // 6 of 8 = .75: one star (oneStar .6, twoStars .8), shown by the summary.
        idle(20)
        assertNotNull(activity.supportFragmentManager.findFragmentByTag(TaskSummaryFragment::class.java.name))
        val task = PAApp.component.courseManagerProvider.get().lessons[2].tasks[0]
        assertEquals(1f, task.score, 0f)
    }

    @Test
    fun grandStaffSongShowsBothClefsTheKeyAndEachNoteOnItsLine() {
        // The stubs' intermediate Ode to Joy (staffType grand): G major, treble and bass staff.
        val activity = launchAndOpen("song-ode-intermediate", "selrovex")
        idle(20)
        val layout = activity.supportFragmentManager.fragments.filterIsInstance<StaffTaskFragment>().first().staffLayout
        val staves = layout.staffGroup.children.map { it as StaffView }.toList()
        assertEquals(listOf(1 to 8, 2 to 4), staves.map { it.staff to it.chordViewsByChord.size })
        val clefs = layout.clefView
        assertEquals(R.drawable.g_clef, shadowOf(clefs.trebleClef).createdFromResId)
        assertEquals(R.drawable.f_clef, shadowOf(clefs.bassClef).createdFromResId)
        assertEquals(1 to 1, clefs.topKeySig to clefs.bottomKeySig)

        // Where each chord's top note head sits, in staff lines from the top line (0) to the bottom one (4).
        fun lines(staff: StaffView): List<Float> {
            val between = staff.getStaffLineY(1) - staff.getStaffLineY(0)
            return staff.chordViewsByChord.values.map { (it.items.first().top - 1 + between / 2 - staff.getStaffLineY(0)) / between }
        }
        // Treble: B4 on the middle line, C5 in the space above, D5 on the line above that.
        assertEquals(listOf(2f, 2f, 1.5f, 1f), lines(staves[0]).take(4))
        // Bass, all below middle C: G2 on the bottom line, D3 on the middle line, C3 in the space below it.
        assertEquals(listOf(4f, 2f, 2.5f, 2f), lines(staves[1]))
    }

    @Test
    fun aSongWhoseKeysChangeRangeScrollsAndTakesItsNotes() {
        // The songbook's beginner Ode to Joy: one timed event, the keys first change their range for it.
        val activity = launchAndOpen("song-ode-beginner", "selrovex")
        while (activity.supportFragmentManager.fragments.none { it is StaffTaskFragment }) idle(1)
        val staff = activity.supportFragmentManager.fragments.filterIsInstance<StaffTaskFragment>().first()
        var scrolled = 0
        // The notes played as they reach the line: the staff scrolls, they are hit, the song ends in its summary.
        repeat(80) {
            idle(1)
            val presenter = staff.practicePresenter ?: return@repeat
            scrolled = maxOf(scrolled, staff.staffLayout.scrollView.scrollX)
            presenter.matcher.activeBuckets.map { it.chord }
                .firstOrNull { it.state == ChordState.NORMAL && it.scale <= presenter.positionMs + 150 }
                ?.notes?.first()?.pitch?.midiNote()?.let { staff.notePlayingListener.noteOn(it); staff.notePlayingListener.noteOff(it) }
        }
        assertTrue(scrolled > 0)
        // Hit or late by the looper's steps, taken either way.
        assertTrue(staff.practicePresenter!!.chords.first().state in listOf(ChordState.HIT, ChordState.LATE_HIT))
        assertNotNull(activity.supportFragmentManager.findFragmentByTag(TaskSummaryFragment::class.java.name))
    }
}
