/*
 * Runs a first launch from SplashActivity in a landscape 800x480 configuration. It waits for the
 * splash to start its next activity, then builds OnBoardingActivity from that intent. Each answer
 * is tapped by its visible text. The test then checks the question titles, the stored answers and
 * the intent that leads to Home.
 */
package com.galmefen.piano.keyboard.boarding

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.boarding.video.OnBoardingVideoFragment
import com.galmefen.piano.keyboard.home.HomeActivity
import com.galmefen.piano.keyboard.settings.InputSelectionActivityVC.InputSourceType
import com.galmefen.piano.keyboard.splash.SplashActivity
import com.google.android.exoplayer2.Player
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** A new user's first launch through the onboarding of the stubs' file: the intro, each question answered, Home. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class OnBoardingFlowTest {
    /**
     * idleFor moves the main looper's clock forward by 500 ms and runs what falls due, so delayed
     * posts fire after each tap.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /**
     * Lists the view and all its descendants depth first, each parent before its children.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun OnBoardingActivity.tap(text: String) {
        // Takes the first TextView with exactly this text, then climbs from it to the nearest view
        // with a click listener. The sequence starts with the TextView itself, so a clickable text
        // is clicked directly; first() throws if no view matches.
        views(window.decorView).first { it is TextView && it.text.toString() == text }
            .let { v -> generateSequence(v) { it.parent as? View }.first { it.hasOnClickListeners() } }.performClick()
        idle()
    }

    @Test
    fun aNewUserAnswersEachQuestionAndGoesHome() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 30_000
        // peek leaves the intent in place, so the loop can poll every 500 ms for up to 30 s;
        // nextStartedActivity then takes that intent to build the onboarding screen.
        while (shadowOf(splash).peekNextStartedActivity() == null && System.currentTimeMillis() < end) idle()
        val activity = Robolectric.buildActivity(OnBoardingActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        idle()

        activity.tap("Let's start")
        // The video fragment is expected to loop (repeat all) and to be playing with no error once
        // the intro is left.
        val video = activity.supportFragmentManager.findFragmentById(R.id.on_boarding_video) as OnBoardingVideoFragment
        assertEquals(Player.REPEAT_MODE_ALL, video.player!!.repeatMode)
        assertTrue(video.player!!.playWhenReady && video.player!!.playerError == null)

        val titles = mutableListOf<String>()
        val question = { activity.findViewById<TextView>(R.id.question_title).text.toString() }
        // The title is read before each tap, because the tap moves on to the next question.
        titles += question(); activity.tap("A little")
        titles += question(); activity.tap("A real piano")
        // Choosing a real piano asks for the microphone. The request is only recorded, so the test
        // grants the permission and calls onRequestPermissionsResult itself with the same request
        // code.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        titles += question(); activity.tap("15 minutes")

        assertEquals(listOf("Have you played the piano before?", "What will you play on?", "How much time a day?"), titles)
        // The answer "A little" is expected to be stored as experience level 1, and "A real piano"
        // as the ACOUSTIC input source.
        assertEquals(1, PAApp.component.parseManagerProvider.get().userPianoExperience)
        val defaults = PAApp.component.userDefaultsProvider.get()
        assertEquals(InputSourceType.ACOUSTIC, defaults.inputSourceType)
        assertTrue(defaults.skipOnBoarding)
        // The screen after the last answer is expected to be Home, read from the activity's next
        // started intent.
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
