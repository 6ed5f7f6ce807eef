package com.galmefen.piano.keyboard.campaign

import android.os.Looper
import com.appsflyer.AppsFlyerLib
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.awaitOnMain
import com.galmefen.piano.keyboard.config.ServerSettings
import com.galmefen.piano.keyboard.parse.user.userState.UserState
import com.galmefen.piano.keyboard.splash.SplashActivity
import com.parse.ParseQuery
import com.parse.ParseUser
import okhttp3.Headers.Companion.headersOf
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * A new user installs through a link: the AppsFlyer stand-in hands PAApp's listener the link's
 * data as the app starts, before the user is synced, then the real launch runs against the stubs.
 */
@RunWith(RobolectricTestRunner::class)
class CampaignDeepLinkTest {
    private val component get() = PAApp.component

    private fun idle(seconds: Int) = repeat(seconds * 10) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    }

    /** AppsFlyer delivers the link [data] (a JSON object) to the listener PAApp registered. */
    private fun link(data: String) {
        System.setProperty("appsflyer.conversionData", data)
        try {
            AppsFlyerLib.getInstance().start(RuntimeEnvironment.getApplication())
        } finally {
            System.clearProperty("appsflyer.conversionData")
        }
    }

    /** The link [data] arrives, then the launch from the splash runs. */
    private fun launchWithLink(data: String) {
        link(data)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end && shadowOf(splash).nextStartedActivity == null) idle(1)
        idle(3)
        PAApp.launchCompleted = false
    }

    @Test
    fun voucherLinkMakesTheUserPremiumForTheVoucherDays() {
        // A voucher of 7 days made for this run, since a redeem uses a code up.
        val code = "LINK${System.currentTimeMillis()}"
        val create = Request.Builder().url(ServerSettings.appUrl("", "voucherify/v1/vouchers"))
            // the client keys of stubs/config/config.json (the app has no config yet)
            .headers(headersOf("X-Client-Application-Id", "pianoVoucherClient", "X-Client-Token", "pianoVoucherKey"))
            .post("""{"code":"$code","gift":{"amount":700},"metadata":{"unit":"day"}}""".toRequestBody("application/json".toMediaType()))
            .build()
        OkHttpClient().newCall(create).execute().use { assertTrue(it.isSuccessful) }

        launchWithLink("""{"af_status":"Non-organic","campaign":"springPromo","media_source":"mail","voucher_id":"$code"}""")
        val parse = component.parseManagerProvider.get()
        val now = component.globalSettingsProvider.get().now().time
        val daysLeft = (parse.premiumExpirationDate!!.time - now).toDouble() / TimeUnit.DAYS.toMillis(1)
        assertEquals(7.0, daysLeft, 0.01)
        assertEquals(code, parse.voucherId)
        assertTrue(component.iapManagerProvider.get().isPremium())
        // The link's campaign is on the user (as the server keeps it) and its config segment applies.
        val state = ParseQuery.getQuery(UserState::class.java).whereEqualTo("user", ParseUser.getCurrentUser())
        assertEquals("springPromo", state.firstInBackground.awaitOnMain().result.campaignIdKey)
        assertEquals("Spring offer: Premium", component.globalSettingsProvider.get().homeIAPButtonText)
    }

    @Test
    fun usedVoucherLinkGivesNoPremium() {
        launchWithLink("""{"af_status":"Non-organic","voucher_id":"USED1"}""")
        val parse = component.parseManagerProvider.get()
        assertNull(parse.premiumExpirationDate)
        assertNull(parse.voucherId)
        assertFalse(component.iapManagerProvider.get().isPremium())
    }

    @Test
    fun referralLinkClaimsTheInviteOnce() {
        launchWithLink("""{"af_status":"Non-organic","inviter_id":"inviter-1"}""")
        val parse = component.parseManagerProvider.get()
        val expiration = parse.forcePremiumExpirationDate!!
        assertTrue(component.iapManagerProvider.get().isPremium())
        // The claim is on the Parse user as the server keeps it.
        ParseUser.getCurrentUser().fetchInBackground<ParseUser>().awaitOnMain()
        assertEquals("inviter-1", parse.inviterId)
        assertTrue(parse.inviteClaimed)

        // Another invite link claims nothing.
        link("""{"af_status":"Non-organic","inviter_id":"inviter-2"}""")
        idle(1)
        assertEquals("inviter-1", parse.inviterId)
        assertEquals(expiration, parse.forcePremiumExpirationDate)
    }
}
