package com.galmefen.piano.keyboard.lesson

import android.os.Looper
import app.lesson.ui.TaskViewHolder
import androidx.navigation.fragment.NavHostFragment
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.home.HomeActivity
import com.galmefen.piano.keyboard.lessons.LessonsFragment
import com.galmefen.piano.keyboard.splash.SplashActivity
import com.galmefen.piano.keyboard.tasks.player.TaskPlayerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** A new user's way from Home's carousel to the first lesson's page and its first task, on the stubs' course. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class LessonPageTest {
    @After
    fun launchFlagOff() {
        PAApp.launchCompleted = false
    }

    @Test
    fun tappingTheOpenLessonListsItsTasks() {
        // The launch loads the stubs' course (the first lesson open) and then starts a screen.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 30_000
        while (shadowOf(splash).nextStartedActivity == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val host = home.supportFragmentManager.fragments.first { it.childFragmentManager.fragments.isNotEmpty() }
        val lessons = host.childFragmentManager.primaryNavigationFragment as LessonsFragment
        lessons.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        val page = host.childFragmentManager.primaryNavigationFragment as LessonFragment
        val lesson = PAApp.component.courseManagerProvider.get().lessons[0]
        assertEquals(lesson.uid, page.vc.lesson.uid)
        val rows = page.recyclerView!!
        val titles = (0 until rows.adapter!!.itemCount).map {
            (rows.findViewHolderForAdapterPosition(it) as TaskViewHolder).taskTitle.text.toString()
        }
        assertEquals(lesson.tasks.map { it.title }, titles)
        // The open first task (the intro video, before the input is asked for) opens the player.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(TaskPlayerActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)

        // To the songbook, as the side menu goes for a premium user, and back: the page's new list shows the tasks.
        val nav = NavHostFragment.findNavController(page)
        nav.navigate(R.id.selrovexFragment)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        nav.popBackStack()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(lesson.tasks.size, page.binding.recyclerView.adapter?.itemCount)
    }
}
