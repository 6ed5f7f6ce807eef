/*
 * Drives InputSelectionActivity, opened with task "task-keys" and category "academy", as a new
 * user with no stored input source. Each test taps one option view, then checks the stored
 * InputSourceType and what the activity starts next. MIDI leads straight to TaskPlayerActivity
 * once the transition time has passed. Acoustic first asks for RECORD_AUDIO, and the player starts
 * only after a granted result is handed back.
 */
package com.galmefen.piano.keyboard.settings

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.settings.InputSelectionActivityVC.InputSourceType
import com.galmefen.piano.keyboard.tasks.player.TaskPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A new user picks the input before a lesson's keyboard task. */
@RunWith(RobolectricTestRunner::class)
class InputSelectionTest {
    /**
     * The same object the activity writes to, so the test can read the stored choice back from it.
     */
    private val userDefaults = PAApp.component.userDefaultsProvider.get()

    private fun open() = Robolectric.buildActivity(
        InputSelectionActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), InputSelectionActivity::class.java)
            .putExtra("taskId", "task-keys").putExtra("category", "academy")
    ).setup().get()

    @Before
    fun newUser() {
        // Clearing the stored choice makes each test start as a user who has not picked an input
        // yet.
        userDefaults.inputSourceType = null
    }

    @Test
    fun theMidiKeyboardIsStoredAndTheTaskStarts() {
        val activity = open()
        activity.findViewById<InputSettingOptionView>(R.id.layout_settings_midi_option).performClick()
        assertEquals(InputSourceType.MIDI, userDefaults.inputSourceType)

        // After the options' transition the player opens on the task.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(TaskPlayerActivity::class.java.name, next.component?.className)
        // The task id from the opening intent is passed on to the player.
        assertEquals("task-keys", next.getStringExtra("taskId"))
    }

    @Test
    fun thePianoAsksForTheMicrophoneBeforeTheTask() {
        val activity = open()
        activity.findViewById<InputSettingOptionView>(R.id.layout_settings_acoustic_option).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertEquals(InputSourceType.ACOUSTIC, userDefaults.inputSourceType)
        // The recorded request carries the request code that the answer below must use.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        // The system's permission dialog opens, not yet the task.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).nextStartedActivity.action)

        // The grant is set on the application's shadow, and the result is then delivered by hand
        // with the request's own code, as the system dialog would do.
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(TaskPlayerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
