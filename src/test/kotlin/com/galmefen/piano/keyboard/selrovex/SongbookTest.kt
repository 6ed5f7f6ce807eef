/*
 * Checks the songbook for a free user under Robolectric. Each test builds its songs with `song`,
 * which also registers every record's task with the course manager, and swaps them in as the
 * selrovex manager's whole song list. The level tests tap a level button, idle the main looper so
 * posted work runs, then read the stored level and either the manager's filtered `value` or the
 * home screen's rows. The tap tests attach a SongListFragment to the bare activity from `open`,
 * call the list callback directly, and read which activity was started.
 */
package com.galmefen.piano.keyboard.selrovex

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.FragmentActivity
import app.selrovex.SongListCallback
import app.selrovex.SongListModel
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.course.model.BaseCourseEntity.PianistLevel
import com.galmefen.piano.keyboard.course.model.Task
import com.galmefen.piano.keyboard.course.model.TestTaskEntity
import com.galmefen.piano.keyboard.home.HomeActivity
import com.galmefen.piano.keyboard.iap.IapActivity
import com.galmefen.piano.keyboard.selrovex.levelselect.LevelSelectViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import u5.CourseTask
import u5.SongRecord

/** The songbook for a new (free) user: picking a level and tapping a song. */
@RunWith(RobolectricTestRunner::class)
class SongbookTest {
    /**
     * A plain FragmentActivity that hosts the fragments added in a test and whose started intents
     * the tap tests read.
     */
    private lateinit var activity: FragmentActivity

    /**
     * Gives one SongRecord per level passed, and each record's task uid is the title, a dash and
     * the level, e.g. `song("b-song", false, BEGINNER, ADVANCED)` makes two tasks; `premium` goes
     * on every one of them.
     */
    private fun song(title: String, premium: Boolean, vararg levels: PianistLevel) = CourseTask(
        uid = title, genres = emptyList(), keywords = emptyList(), title = title, resourceId = null,
        artist = "artist", coverUrl = null,
        // The course load registers each song's tasks with the course manager.
        records = levels.map { SongRecord(it, Task(TestTaskEntity("$title-$it", Task.Type.MUSIC, premium)).also { task -> PAApp.component.courseManagerProvider.get().tasks.add(task) }) }
    )

    /**
     * Runs before each test, so the tap tests start with a fresh host activity.
     */
    @Before
    fun open() {
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    @Test
    fun pickingALevelStoresItAndListsThatLevelsSongs() {
        val manager = PAApp.component.selrovexManagerProvider.get()
        // Clearing first leaves only the three songs below, whatever an earlier test put in the
        // list.
        manager.songs.clear()
        manager.songs.addAll(listOf(
            song("b-song", false, PianistLevel.BEGINNER, PianistLevel.ADVANCED),
            song("a-song", false, PianistLevel.ADVANCED),
            song("c-song", false, PianistLevel.BEGINNER)
        ))
        val fragment = LevelSelectViewFragment()
        // commitNow creates the view at once, so the button can be found on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        fragment.requireView().findViewById<View>(R.id.level_btn_advanced).performClick()
        // Idling lets the level change posted to the main looper run before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(PianistLevel.ADVANCED, PAApp.component.userDefaultsProvider.get().selectedSelrovexPianistLevel)
        // The beginner-only song drops out, the others keep their records from ADVANCED on, by title.
        assertEquals(listOf("a-song", "b-song"), manager.value!!.map { it.title })
        // After sorting by title, index 1 is b-song, and only its ADVANCED record is expected to
        // remain.
        assertEquals(listOf(PianistLevel.ADVANCED), manager.value!![1].records.map { it.level })
    }

    /**
     * Clears the launch flag that the home test sets, so a later test does not start with it set.
     */
    @After
    fun launchFlagOff() {
        PAApp.launchCompleted = false
    }

    @Test
    fun homesSongbookListsTheLevelsSongsAndTheLevelButtonSwitchesThem() {
        val manager = PAApp.component.selrovexManagerProvider.get()
        manager.songs.clear()
        manager.songs.addAll(listOf(
            song("ode", false, PianistLevel.BEGINNER, PianistLevel.INTERMEDIATE),
            song("twinkle", true, PianistLevel.INTERMEDIATE)
        ))
        // Home is opened once the launch has gone through; else it restarts the app.
        PAApp.launchCompleted = true
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Goes straight to the songbook destination instead of tapping through home.
        home.navController.navigate(R.id.selrovexFragment)
        shadowOf(Looper.getMainLooper()).idle()
        // Reads only the rows the RecyclerView has attached, which are the rows it has laid out.
        fun titles() = home.findViewById<RecyclerView>(R.id.song_list).let { list ->
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.li_song_item_title).text.toString() }
        }
        // A new user's level is the beginner's.
        assertEquals(listOf("ode"), titles())

        val levelButton = home.findViewById<View>(R.id.top_nav_bar_level_btn)
        assertTrue(levelButton.isShown)
        levelButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A second tap while the level select shows leaves the one level select.
        levelButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // `single()` fails if there is no SelrovexFragment or more than one.
        val selrovex = home.supportFragmentManager.findFragmentById(R.id.navHostFragment)!!.childFragmentManager.fragments
            .filterIsInstance<SelrovexFragment>().single()
        // Exactly one level select is expected after the two taps.
        assertEquals(1, selrovex.childFragmentManager.fragments.count { it is LevelSelectViewFragment })
        home.findViewById<View>(R.id.level_btn_intermediate).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Both songs have an INTERMEDIATE record, so both are listed in title order.
        assertEquals(listOf("ode", "twinkle"), titles())
    }

    /**
     * Skips a row click: the one-song model becomes the adapter, and the callback is invoked for
     * the song by hand.
     */
    private fun tap(song: CourseTask) {
        val list = SongListFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, list).commitNow()
        list.songAdapter = SongListModel(listOf(song))
        SongListCallback(list, 1).invoke(song)
    }

    @Test
    fun aPremiumSongStartsNoTaskForAFreeUser() {
        tap(song("locked", true, PianistLevel.BEGINNER))
        // The paywall, if any: the stubs' config may have no style for premium songs.
        val started = shadowOf(activity).nextStartedActivity
        // Either nothing starts, or the only thing that starts is the paywall.
        assertTrue(started == null || started.component?.className == IapActivity::class.java.name)
    }

    @Test
    fun anOpenSongStartsItsTask() {
        tap(song("open", false, PianistLevel.BEGINNER))
        val started = shadowOf(activity).nextStartedActivity
        assertNotNull(started)
        // A free song must start something other than the paywall.
        assertNotEquals(IapActivity::class.java.name, started.component?.className)
    }
}
