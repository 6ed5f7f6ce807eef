package com.galmefen.piano.keyboard.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.backup.ActivityAction
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.config.ServerSettings
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.awaitOnMain
import com.galmefen.piano.keyboard.course.model.BaseCourseEntity.Status
import com.galmefen.piano.keyboard.home.HomeActivity
import com.galmefen.piano.keyboard.login.verification.LoginEmailVerificationFragment
import com.galmefen.piano.keyboard.splash.SplashActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.parse.ParseUser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * A new user signs in from the save-progress popover's action after a real launch, on the stubs' Parse server: by
 * email with the code the server's stand-in logs (the anonymous user becomes the account; after a logout, signing in
 * again syncs the account's progress back), and with Google through its stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {

    private lateinit var login: LoginActivity

    /** Runs the main looper until [done], at most 30 s. */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    private fun launch() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idleUntil { shadowOf(splash).nextStartedActivity != null }
    }

    /** Home, then the login as the save-progress popover opens it. */
    private fun openLogin() {
        PAApp.launchCompleted = true
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        ActivityAction(home, 0).invoke()
        val started = shadowOf(home).nextStartedActivityForResult
        assertEquals(8798, started.requestCode)
        login = Robolectric.buildActivity(LoginActivity::class.java, started.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun launchFlagOff() {
        PAApp.launchCompleted = false
    }

    /** The last code the Parse server's stand-in made for [email] (it logs what the real one mails). */
    private fun codeSentTo(email: String): String =
        File(ServerSettings.parseKey("LOGIN_CODES", "")).readLines()
            .last { it.contains(" $email ") }.substringAfterLast(' ')

    /** Enters [email] on the login; the code screen comes up and the server's code is returned. */
    private fun askCode(email: String): String {
        login.loginFragment.emailInput.setText(email)
        login.loginFragment.submitBtn.performClick()
        idleUntil { login.supportFragmentManager.fragments.any { it is LoginEmailVerificationFragment } }
        return codeSentTo(email)
    }

    private fun submitCode(code: String) {
        val verification = login.supportFragmentManager.fragments.filterIsInstance<LoginEmailVerificationFragment>().single()
        verification.binding.fragmentLoginVerificationCodeInputField.setText(code)
        verification.submitBtn.performClick()
    }

    @Test
    fun emailAsksTheCodeRefusesAWrongOneSignsInWithTheRightOneAndBringsTheProgressBackAfterALogout() {
        launch()
        openLogin()
        val parse = PAApp.component.parseManagerProvider.get()
        val anonymousId = parse.userId
        parse.setSingleTaskStatus("task-intro-video", Status.COMPLETED)

        val email = "new${System.currentTimeMillis()}@example.com"
        val code = askCode(email)

        submitCode(if (code == "123456") "654321" else "123456")
        idleUntil { ShadowDialog.getLatestDialog() != null }
        val wrong = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(
            login.getString(R.string.login_error_wrong_code) + " $email.",
            wrong.findViewById<TextView>(android.R.id.message)!!.text.toString()
        )
        wrong.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        submitCode(code)
        idleUntil { login.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertTrue(parse.isSignedIn())
        assertEquals(email, ParseUser.getCurrentUser().email)
        // The anonymous user became the account: its progress is the account's, on the server too.
        assertEquals(anonymousId, parse.userId)
        assertFalse(parse.syncAllUserState().apply { waitForCompletion() }.isFaulted)
        assertEquals(Status.COMPLETED, parse.taskStatus("task-intro-video"))

        // Logged out, a new anonymous user has no progress; signing in again to the account brings it back.
        val component = PAApp.component
        parse.logout(component.courseManagerProvider.get(), component.launcherProvider.get(), login).awaitOnMain()
        assertFalse(parse.isSignedIn())
        assertNotEquals(anonymousId, parse.userId)
        assertNotEquals(Status.COMPLETED, parse.taskStatus("task-intro-video"))
        openLogin()
        submitCode(askCode(email))
        idleUntil { login.isFinishing }
        assertTrue(shadowOf(login).resultIntent.getBooleanExtra("ExistingUser", false))
        assertEquals(anonymousId, parse.userId)
        assertEquals(Status.COMPLETED, parse.taskStatus("task-intro-video"))
    }

    @Test
    fun googleSignsInThroughItsStandIn() {
        launch()
        openLogin()
        login.loginFragment.googleBtn.performClick()
        val picker = shadowOf(login).nextStartedActivityForResult
        assertEquals(4141, picker.requestCode)
        val id = "g${System.currentTimeMillis()}"
        shadowOf(login).receiveResult(picker.intent, Activity.RESULT_OK, Intent()
            .putExtra(GoogleSignIn.EXTRA_ID, id)
            .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "token-$id")
            .putExtra(GoogleSignIn.EXTRA_EMAIL, "$id@gmail.example"))
        idleUntil { login.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertTrue(PAApp.component.parseManagerProvider.get().isSignedIn())
        assertNotNull(ParseUser.getCurrentUser().sessionToken)
    }
}
