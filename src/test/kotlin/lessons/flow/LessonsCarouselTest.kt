/*
 * Renders the carousel rows for three one-task lessons and checks how each row shows its state.
 * The same lessons go both into the course manager and into a LessonsViewController, which the
 * adapter then reads as its source. Each row is a fresh LessonViewHolder, created and then bound
 * for one position. The assertions compare icons by the drawable resource they were created from,
 * read the progress and radial-animation views, and finally measure the last row inside its
 * parent.
 */
package lessons.flow

import android.view.View
import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import app.home.drawer.MultiTypeAdapter
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.course.model.BaseCourseEntity.PianistLevel
import com.galmefen.piano.keyboard.course.model.BaseCourseEntity.Status
import com.galmefen.piano.keyboard.course.model.Lesson
import com.galmefen.piano.keyboard.course.model.LessonEntity
import com.galmefen.piano.keyboard.course.model.Resource
import com.galmefen.piano.keyboard.course.model.Task
import com.galmefen.piano.keyboard.course.model.TestTaskEntity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The carousel's rows (MultiTypeAdapter kind 2): the open lesson, a locked one and a completed one. */
@RunWith(RobolectricTestRunner::class)
class LessonsCarouselTest {
    /**
     * A minimal LessonEntity: every lesson here is free, not skippable, in section 1 at beginner
     * level, so the rows differ by their status and position.
     */
    private class Entity(override val uid: String, override val number: Int) : LessonEntity {
        override val title = "Lesson $number"
        override val subtitle: String? = null
        override val premium = false
        override val skippable = false
        override val section = 1
        override val pianistLevel = PianistLevel.BEGINNER
        override val topics = emptyList<Resource>()
        override var tasks = emptyList<Task>()
    }

    /**
     * Each lesson gets its status after construction and one video task; e.g. lesson(2,
     * Status.UNLOCKED) has uid "lesson2", title "Lesson 2" and the task "video2".
     */
    private fun lesson(number: Int, status: Status) = Lesson(Entity("lesson$number", number))
        .also { it.status = status; it.tasks = listOf(Task(TestTaskEntity("video$number", Task.Type.VIDEO))) }

    @Test
    fun rowsShowTheLessonsStateStarsAndProgress() {
        val lessons = listOf(lesson(1, Status.COMPLETED), lesson(2, Status.UNLOCKED), lesson(3, Status.LOCKED))
        val component = PAApp.component
        // No lesson is premium here (a negative index): the icons show the status alone.
        component.globalSettingsProvider.get().sharedPreferences.edit()
            .putInt("lastAvailableLevelIndexForNonPremium", -1).commit()
        // The manager's list is cleared and refilled so it holds these three lessons in the same
        // order the view controller gets as levels.
        component.courseManagerProvider.get().lessons.apply { clear(); addAll(lessons) }
        val vc = LessonsViewController().apply {
            globalSettings = component.globalSettingsProvider.get()
            levels = lessons
        }
        val adapter = MultiTypeAdapter(2).apply { source = vc }
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        // Inflates with view type 0 and binds the given position, so positions 0, 1 and 2 are the
        // completed, unlocked and locked lessons in list order.
        fun row(position: Int) =
            (adapter.onCreateViewHolder(parent, 0) as LessonViewHolder).also { adapter.onBindViewHolder(it, position) }

        val done = row(0)
        assertEquals(R.drawable.lesson_state_completed, shadowOf(done.iconView.drawable).createdFromResId)
        // A completed lesson's progress bar is full.
        assertEquals(1f, done.progressView.progress)
        // A completed lesson without scored tasks has no star filled.
        assertEquals(R.drawable.lesson_star_left_empty, shadowOf(done.starLeftView.drawable).createdFromResId)

        // The open lesson (the one after the last unlocked index) glows; the locked one does not.
        val open = row(1)
        assertEquals(R.drawable.lesson_state_unlocked, shadowOf(open.iconView.drawable).createdFromResId)
        assertEquals(View.VISIBLE, open.radialAnimView.visibility)

        val locked = row(2)
        assertEquals(R.drawable.lesson_state_locked, shadowOf(locked.iconView.drawable).createdFromResId)
        assertEquals(View.INVISIBLE, locked.radialAnimView.visibility)
        // A locked lesson shows no progress at all.
        assertEquals(0f, locked.progressView.progress)
        // The last lesson keeps its own width: its end padding adds room after it.
        parent.addView(locked.itemView)
        // Measured with no size limit, so the row takes the width its own layout asks for.
        parent.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val itemWidth = parent.resources.getDimensionPixelSize(R.dimen.lesson_item_height)
        // The expected width is the card width plus the lesson_item_height dimension in pixels,
        // which is the room added after the last lesson.
        assertEquals(itemWidth + locked.cardWidth, locked.itemView.measuredWidth)
    }
}
