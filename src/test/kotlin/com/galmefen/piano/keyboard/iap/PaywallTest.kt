/*
 * Runs the real launch through SplashActivity, asks IapManager to open the paywall for a locked
 * lesson, and builds IapActivity from the resulting intent. It then checks the shown texts, a
 * purchase and a restore. BillingClient exposes paidForTests and resetForTests: while the flag is
 * unset, a purchase stays unpaid and a restore finds nothing. The @After reset keeps one test's
 * paid flag out of the next.
 */
package com.galmefen.piano.keyboard.iap

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.iap.model.IapConfigParams
import com.galmefen.piano.keyboard.splash.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/**
 * The paywall a locked lesson opens for a free user after the launch on the stubs' servers: the
 * configured style with the stand-in billing's prices; a purchase ends unpaid and a restore finds
 * nothing, unless the test has the stand-in pay.
 */
@RunWith(RobolectricTestRunner::class)
class PaywallTest {
    /**
     * A getter, so every use fetches the manager from the provider again.
     */
    private val iap get() = PAApp.component.iapManagerProvider.get()

    @After
    fun unpaid() = BillingClient.resetForTests()

    /**
     * This advances 500 ms of looper time, enough for the billing callbacks posted after a click.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /** The launch, then the paywall [IapManager.showIapScreen] opens for the second, locked lesson. */
    private fun openPaywall(): IapActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end && shadowOf(splash).nextStartedActivity == null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        // A true result means the manager judged the lesson locked and started the paywall.
        assertTrue(iap.showIapScreen(splash, "lesson-2", IapConfigParams.IapAction.IAP_PREMIUM_LESSON))
        val intent = shadowOf(splash).nextStartedActivity
        // Idling after setup lets the paywall's posted product and price loading finish before the
        // test reads its views.
        return Robolectric.buildActivity(IapActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * Collects every TextView's text depth-first through nested ViewGroups; other views add
     * nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theStylesPaywallWithPricesEndsUnpaidAndRestoresNothing() {
        val paywall = openPaywall()
        val shown = texts(paywall.binding.root)
        assertTrue(shown.contains("Play every song and lesson"))
        // contains is used because the price may be embedded in a longer label.
        assertNotNull(shown.firstOrNull { it.contains("$59.99") })

        paywall.binding.root.findViewById<View>(R.id.iap_main_button).performClick()
        idle()
        assertFalse(iap.isPremium())
        // An unpaid purchase keeps the user free and the paywall open.
        assertFalse(paywall.isFinishing)

        // Nothing to restore: the progress cover goes and the dialog says so.
        paywall.binding.root.findViewById<View>(R.id.restore_text_view).performClick()
        idle()
        assertEquals(View.GONE, paywall.binding.root.findViewById<View>(R.id.progress_overlay).visibility)
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog())
        assertFalse(iap.isPremium())
    }

    @Test
    fun aPaidPurchaseIsStoredAndMakesThePremium() {
        val paywall = openPaywall()
        BillingClient.paidForTests = true
        paywall.binding.root.findViewById<View>(R.id.iap_main_button).performClick()
        idle()
        // There must be exactly one stored receipt, and its sku must be the product the presenter
        // selected; null receipts give null, which fails the comparison.
        assertEquals(listOf(paywall.presenter?.selectedProductId), iap.store.userDefaults.iapReceipts?.map { it.sku })
        assertTrue(iap.isPremium())
        // A paid purchase closes the paywall.
        assertTrue(paywall.isFinishing)
    }
}
