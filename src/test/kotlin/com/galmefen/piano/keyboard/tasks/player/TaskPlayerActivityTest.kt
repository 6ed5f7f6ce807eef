/*
 * Builds tasks in memory, registers them with the course manager and opens the task player on them
 * by uid, then checks the player's timed queue and how the activity routes events fed straight to
 * onEvent. Most tests only run create(), which is enough to read the queue or route an event; the
 * quiz test also starts the activity and runs frames by hand. Practice mode is a global flag, so
 * each test that sets it has it cleared afterwards.
 */
package com.galmefen.piano.keyboard.tasks.player

import android.os.Looper
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.course.model.Resource
import com.galmefen.piano.keyboard.course.model.ScoringPolicy
import com.galmefen.piano.keyboard.course.model.Task
import com.galmefen.piano.keyboard.course.model.TaskEntityImpl
import com.galmefen.piano.keyboard.course.model.events.AudioEvent
import com.galmefen.piano.keyboard.course.model.events.CourseEventObject
import com.galmefen.piano.keyboard.course.model.events.ManagementEvent
import com.galmefen.piano.keyboard.course.model.events.TriviaEvent
import com.galmefen.piano.keyboard.course.model.events.VideoEvent
import com.galmefen.piano.keyboard.tasks.quiz.QuizFragment
import com.galmefen.piano.keyboard.tasks.summary.TaskSummaryFragment
import com.galmefen.piano.keyboard.troubleshooting.practicemode.PracticeMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/** The task player: its event queue, how it routes events, and how a task ends. */
@RunWith(RobolectricTestRunner::class)
class TaskPlayerActivityTest {

    /**
     * One resource is shared by every event below, since only timing and routing are checked here.
     */
    private val resource = Resource("r", Resource.Type.VIDEO, false)

    private fun video() = VideoEvent("video", 4f, resource, 0f, false)

    private fun audio() = AudioEvent("audio", 2f, resource, 0f, true, AudioEvent.PlayPolicy.ALWAYS)

    private fun trivia() = TriviaEvent("quiz", null, 0.5f, false, ScoringPolicy(), resource, listOf(resource, resource), 0, 0)

    /**
     * The task goes into the course manager's list before the intent is made, because the activity
     * looks the uid up there; an unregistered uid makes it finish, as the last test shows.
     */
    private fun start(subtype: Task.Subtype, vararg events: CourseEventObject, shown: Boolean = false): TaskPlayerActivity {
        val task = Task(TaskEntityImpl("task-$subtype", type = Task.Type.VIDEO, subtype = subtype, staffType = Task.StaffType.NONE,
            stopOnMissingKeystroke = false, failOnMissingKeystrokes = 0, events = events.toList(), scoringPolicy = ScoringPolicy()))
        PAApp.component.courseManagerProvider.get().tasks.add(task)
        val intent = TaskPlayerActivity.makeIntent(RuntimeEnvironment.getApplication(), task.uid, "academy", false)
        // Only create() runs unless shown is true, which also calls start(); the quiz test needs
        // that before it clicks an answer.
        return Robolectric.buildActivity(TaskPlayerActivity::class.java, intent).create().apply { if (shown) start() }.get()
    }

    @After
    fun practiceOff() {
        // The flag outlives the activity, so leaving it on would strip audio from later tests'
        // queues.
        PracticeMode.isPracticeMode = false
    }

    @Test
    fun queueIsSortedWithPauseAfterTheQuestionAndEndOneSecondAfterTheLast() {
        val activity = start(Task.Subtype.GENERAL, video(), audio(), trivia())
        val queue = activity.player.queue
        // The relative audio ends at 2.2 s, the question follows 0.5 s later and adds its 0.2 s gap.
        assertEquals(listOf("video", "audio", "quiz"), queue.take(3).map { it.event.uid })
        // The queue is sorted by time, so the question stays third even though its 2.7 s depends
        // on the audio before it.
        assertEquals(2.7, queue[2].timestamp, 1e-6)
        assertEquals(ManagementEvent.Subtype.PAUSE, (queue[3].event as ManagementEvent).subtype)
        // The PAUSE shares the question's 2.7 s and sorts after it, so the clock stops once the
        // quiz is open.
        assertEquals(2.7, queue[3].timestamp, 1e-6)
        assertEquals(ManagementEvent.Subtype.END, (queue[4].event as ManagementEvent).subtype)
        assertEquals(3.4, activity.player.duration, 1e-6)
    }

    @Test
    fun practiceModeLeavesTheAudioOut() {
        // Set before start() because the queue is already built when create() returns.
        PracticeMode.isPracticeMode = true
        val activity = start(Task.Subtype.GENERAL, video(), audio(), trivia())
        assertEquals(listOf(CourseEventObject.Type.VIDEO, CourseEventObject.Type.QUESTION, CourseEventObject.Type.MANAGEMENT,
            CourseEventObject.Type.MANAGEMENT), activity.player.queue.map { it.event.type })
        // With the audio left out, 4.7 matches the video's 4 s plus the question's 0.5 s delay and
        // 0.2 s gap.
        assertEquals(4.7, activity.player.queue[1].timestamp, 1e-6)
    }

    @Test
    fun pauseHoldsTheClockAndAQuestionOpensTheQuizWhoseAnswerPlaysOn() {
        // Frames come at each vsync as on a phone (the clock reposts itself each frame, paused or not).
        ShadowChoreographer.setPaused(true)
        val activity = start(Task.Subtype.GENERAL, video(), trivia(), shown = true)
        activity.player.play()
        // onEvent is called directly rather than waiting for the clock to reach 1.0 s.
        activity.onEvent(TimedCourseEvent(1.0, ManagementEvent("p", ManagementEvent.Subtype.PAUSE)))
        assertTrue(activity.player.isPaused)
        assertTrue(activity.player.pausedAtMillis > 0)

        activity.onEvent(TimedCourseEvent(1.0, trivia()))
        // Running the looper commits the transaction that adds the quiz fragment.
        shadowOf(Looper.getMainLooper()).idle()
        val quiz = activity.supportFragmentManager.findFragmentByTag(QuizFragment::class.java.name) as QuizFragment
        // The answer's feedback shows for two seconds, then the quiz leaves and the clock runs on.
        quiz.binding.answerButton1.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull(activity.supportFragmentManager.findFragmentByTag(QuizFragment::class.java.name))
        assertFalse(activity.player.isPaused)
    }

    @Test
    fun anEducationalTaskEndsInItsSummaryAndAnotherGoesOn() {
        val educational = start(Task.Subtype.GENERAL, video())
        // A GENERAL task needs the looper to run before its summary fragment is found.
        educational.onEvent(TimedCourseEvent(5.0, ManagementEvent("end", ManagementEvent.Subtype.END)))
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(educational.supportFragmentManager.findFragmentByTag(TaskSummaryFragment::class.java.name))

        // Without a lesson there is no next task, so the player leaves.
        val other = start(Task.Subtype.NON_EDUCATIONAL, video())
        other.onEvent(TimedCourseEvent(5.0, ManagementEvent("end", ManagementEvent.Subtype.END)))
        // A NON_EDUCATIONAL task is already finishing when onEvent returns, with no looper run.
        assertTrue(other.isFinishing)
    }

    @Test
    fun anUnknownTaskLeavesForHome() {
        val intent = TaskPlayerActivity.makeIntent(RuntimeEnvironment.getApplication(), "no-such-task", "academy", false)
        // The activity finishes inside create() itself.
        assertTrue(Robolectric.buildActivity(TaskPlayerActivity::class.java, intent).create().get().isFinishing)
    }
}
