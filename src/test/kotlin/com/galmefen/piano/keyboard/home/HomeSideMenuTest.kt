/*
 * Drives HomeActivity under Robolectric and checks its side menu and top bar. It covers the item
 * order from the controller's buildSecondaryItems, the intent each tapped row starts, the
 * premium-only songbook sending a free user to IapActivity, the upgrade button, the profile tap,
 * and logout replacing a signed-in Parse user with a new anonymous one. Tests that need
 * server-fetched config call launch() first, which plays SplashActivity until it starts its next
 * screen. launchHome() then builds Home on top of what the launch and any preference edits left.
 * PAApp.launchCompleted is static and is reset after every test.
 */
package com.galmefen.piano.keyboard.home

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragment
import com.galmefen.piano.keyboard.iap.IapActivity
import com.galmefen.piano.keyboard.login.LoginActivity
import com.galmefen.piano.keyboard.splash.SplashActivity
import com.galmefen.piano.keyboard.settings.InputSelectionActivity
import com.galmefen.piano.keyboard.webview.JsBridge
import com.galmefen.piano.keyboard.webview.WebViewActivity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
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
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * Home's side menu: the items its controller lists, what a tap on each secondary item starts, the songbook
 * locked for a free user and the logout; the top bar's upgrade button of a free user.
 */
@RunWith(RobolectricTestRunner::class)
class HomeSideMenuTest {

    /**
     * Both fields are set only by launchHome, so each test must call it before using them.
     */
    private lateinit var activity: HomeActivity
    private lateinit var menu: HomeSideMenuFragment

    private fun launchHome() {
        // Home is opened once the launch has gone through; else it restarts the app.
        PAApp.launchCompleted = true
        // setup() takes the activity through create, start and resume; the idle then runs posted
        // main-thread work so the side-menu fragment is attached before it is looked up.
        activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        menu = activity.supportFragmentManager.findFragmentById(R.id.sideMenuFragment) as HomeSideMenuFragment
    }

    @After
    fun launchFlagOff() {
        // The flag lives on PAApp, so without this reset it would carry into the next test.
        PAApp.launchCompleted = false
    }

    /** Taps the row of the item titled [titleRes] and returns the activity it started. */
    private fun tap(titleRes: Int): Intent {
        tapRow(titleRes)
        // Robolectric's nextStartedActivity returns the latest queued intent and removes it, so
        // each tap's intent is read once.
        return shadowOf(activity).nextStartedActivity
    }

    private fun tapRow(titleRes: Int) {
        // The position is taken from the controller's list and assumed to match the adapter's
        // order. If the title is not listed, indexOfFirst gives -1, no view holder is found and
        // the !! fails the test.
        val position = menu.vc!!.buildSecondaryItems().indexOfFirst { it.titleRes == titleRes }
        // findViewHolderForAdapterPosition returns only laid-out rows, so the row must be on
        // screen.
        menu.binding.fragmentSideMenuRecyclerview.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun menuListsLessonsSongbookThenTheSecondaryItemsEndingWithLogout() {
        launchHome()
        val titles = menu.vc!!.buildSecondaryItems().map { it.titleRes }
        // Only the first five titles and the last one are pinned; items between them may change.
        assertEquals(
            listOf(R.string.lessons, R.string.title_selrovex, R.string.title_activity_settings, R.string.help_and_info, R.string.title_share),
            titles.take(5)
        )
        assertEquals(R.string.logout, titles.last())
    }

    @Test
    fun settingsOpensTheInputSelection() {
        launchHome()
        assertEquals(InputSelectionActivity::class.java.name, tap(R.string.title_activity_settings).component!!.className)
    }

    @Test
    fun helpLoadsTheConfiguredHelpPageWhoseSupportButtonOpensTheMailChooser() {
        // The launch runs first so that helpURL and the page come from the fetched config.
        launch()
        launchHome()
        val intent = tap(R.string.help_and_info)
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        val url = PAApp.component.globalSettingsProvider.get().helpURL
        // The activity gets its URL through the "ues" extra.
        assertEquals(url, intent.getStringExtra("ues"))
        val web = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val webView = web.findViewById<WebView>(R.id.activity_web_view_wv)
        assertEquals(url, shadowOf(webView).lastLoadedUrl)

        // The stubs serve the page; its button sends the bridge a message.
        val page = URL(url).openConnection() as HttpURLConnection
        assertEquals(200, page.responseCode)
        // This captures the word-character argument of the page's first appInterface.postMessage
        // call; if the page has none, !! fails the test.
        val message = Regex("appInterface\\.postMessage\\('(\\w+)'\\)")
            .find(page.inputStream.bufferedReader().readText())!!.groupValues[1]
        // This is the object the activity registered on its WebView under the name the page calls.
        val bridge = shadowOf(webView).getJavascriptInterface("appInterface") as JsBridge
        // With no mail app the chooser opens all the same.
        bridge.postMessage(message)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(web).nextStartedActivity.action)
        // A mail app, as a phone has.
        val mailApp = ResolveInfo().apply {
            nonLocalizedLabel = "Mail"
            activityInfo = ActivityInfo().apply { packageName = "com.example.mail"; name = "com.example.mail.Compose" }
        }
        // The mail app is registered for a mailto SENDTO intent, so package-manager queries made
        // while handling the message can find it.
        shadowOf(web.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@app.example", null)), mailApp)
        bridge.postMessage(message)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(web).nextStartedActivity.action)
    }

    @Test
    fun shareOpensAChooserOfPlainTextSends() {
        launchHome()
        val chooser = tap(R.string.title_share)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The untyped getParcelableExtra is deprecated on newer API levels but still returns the
        // wrapped intent.
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
    }

    /** The launch on the stubs' servers: config, course, the anonymous user and the store's products. */
    private fun launch() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The loop advances the main looper in 100 ms steps until the splash starts a screen,
        // capped at 30 s of wall time. A timeout does not fail here; later assertions do.
        val end = System.currentTimeMillis() + 30_000
        while (shadowOf(splash).nextStartedActivity == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    @Test
    fun aFreeUsersPremiumOnlySongbookOpensThePaywallAndStaysOnLessons() {
        launch()
        // These preferences are edited after the launch stored them and before Home is built;
        // commit() writes synchronously so Home sees the edits.
        val prefs = PAApp.component.globalSettingsProvider.get().sharedPreferences
        // A songbook for premium users only, shown from the start, with a paywall of its own.
        prefs.edit()
            .putBoolean("selrovexPremiumOnly", true)
            .putString("selrovexAfter", "{\"lesson\":-1,\"task\":0}")
            .putString("iap", prefs.getString("iap", null)!!.replace("premiumSongSelect", "premiumSelrovexSelect"))
            .commit()
        launchHome()

        val intent = tap(R.string.title_selrovex)
        assertEquals(IapActivity::class.java.name, intent.component!!.className)
        // The tap opens the paywall without moving the nav graph off the lessons list.
        assertEquals(R.id.lessonsFragment, activity.navController.currentDestination!!.id)
    }

    @Test
    fun aFreeUsersTopBarShowsTheConfiguredUpgradeButtonWhichOpensThePaywall() {
        launch()
        launchHome()
        val upgrade = activity.findViewById<TextView>(R.id.top_nav_bar_iap_btn)
        assertTrue(upgrade.isShown)
        // The stubs' config's homeIAPButtonText.
        assertEquals("Go Premium", upgrade.text.toString())
        // The click posts work to the main looper, so it is drained before the started intent is
        // read.
        upgrade.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(IapActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aSignedOutTapOnTheProfileOpensTheLogin() {
        launchHome()
        // The profile is a child fragment in the sideMenuProfile container; the test clicks its
        // root view.
        menu.childFragmentManager.findFragmentById(R.id.sideMenuProfile)!!.requireView().performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun logoutAsksThenLeavesANewAnonymousUser() {
        // A real launch makes the anonymous user; an email on it makes it a signed-in one.
        launch()
        // The signed-in id is recorded before the logout so it can be compared with the user the
        // logout creates.
        val parse = PAApp.component.parseManagerProvider.get()
        ParseUser.getCurrentUser().email = "player@example.com"
        assertTrue(parse.isSignedIn())
        val signedInId = parse.userId
        launchHome()

        tapRow(R.string.logout)
        // Logout first shows a confirmation dialog; its positive button starts the logout.
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val until = System.currentTimeMillis() + 30_000
        // Logged out, the app sets up a new anonymous user and then says so.
        while (ShadowDialog.getLatestDialog() === ask && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        // A different dialog now showing means the logout finished and reported back; if the 30 s
        // cap ran out, this fails.
        assertTrue(ShadowDialog.getLatestDialog() !== ask && ShadowDialog.getLatestDialog().isShowing)
        assertNotNull(parse.userId)
        // The new anonymous user has a non-null id that differs from the signed-in one.
        assertNotEquals(signedInId, parse.userId)
        assertFalse(parse.isSignedIn())
    }
}
