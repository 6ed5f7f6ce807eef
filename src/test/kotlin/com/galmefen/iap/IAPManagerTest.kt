/*
 * Connects an IAPManager, asks for the yearly subscription's details and launches its purchase
 * flow. After each call the main looper is idled, so posted billing callbacks run before the next
 * step. The listener records only purchase updates, in the order they arrive.
 * BillingClient.paidForTests decides whether the flow ends in a purchase, and resetForTests runs
 * after each test.
 */
package com.galmefen.iap

import android.app.Activity
import android.os.Looper
import com.android.billingclient.api.BillingClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(application = android.app.Application::class) // billing needs no more of the app
class IAPManagerTest {
    /**
     * Each entry is a purchase result with its receipts, or null when there are none.
     */
    private val purchases = mutableListOf<Pair<IAPResult, List<IAPReceipt>?>>()

    private val listener = object : IAPStateListener {
        override fun onBillingSetupCompleted() {}
        override fun onBillingSetupFailed(result: IAPResult) {}
        override fun onBillingServiceDisconnected() {}
        override fun onProductDetailsResponse(result: IAPResult, products: List<IAPProductDetails>?) {}
        override fun onPurchasesUpdatedResponse(result: IAPResult, receipts: List<IAPReceipt>?) {
            purchases.add(result to receipts)
        }
        override fun onLaunchBillingFlowResponse(result: IAPResult) {}
        override fun onUserDataUpdatedResponse(result: IAPResult, user: IAPUser?) {}
        override fun onRevokeSubscription(receipt: IAPReceipt) {}
        override fun onAcknowledgeOnRemoteServer(receipt: IAPReceipt) {}
    }

    /**
     * Resets BillingClient's test state after each test, so paidForTests set in one test does not
     * reach the next.
     */
    @After
    fun forgetPurchases() = BillingClient.resetForTests()

    /**
     * Runs everything already due on the main looper, without advancing its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Connects, asks for the yearly subscription, and buys it. */
    private fun buyYearly(): IAPManager {
        val manager = IAPManager()
        // The idle here lets the connection's callbacks run before the product query is sent.
        manager.initialize(RuntimeEnvironment.getApplication(), listener)
        idle()
        manager.queryProductsDetails(BillingType.SUBS, setOf("premium.yearly"))
        idle()
        // The flow is given an activity that Robolectric builds but does not move through its
        // lifecycle.
        manager.launchBillingFlow("premium.yearly", Robolectric.buildActivity(Activity::class.java).get())
        idle()
        return manager
    }

    @Test
    fun anUnpaidPurchaseEndsCancelledAndRestoreFindsNothing() {
        val manager = buyYearly()
        // single() also checks that the buy produced exactly one purchase update.
        assertEquals(ResponseCode.USER_CANCELED, purchases.single().first.code)
        assertNull(purchases.single().second)

        // The query answers through the same listener, so its result is the last entry. OK with an
        // empty list means there is nothing to restore.
        manager.queryPurchases(BillingType.SUBS, false)
        idle()
        assertEquals(ResponseCode.OK, purchases.last().first.code)
        assertTrue(purchases.last().second!!.isEmpty())
    }

    @Test
    fun aPaidPurchaseGivesAPurchasedReceiptThatCounts() {
        // Set before buyYearly, so the flow it launches ends as a paid purchase.
        BillingClient.paidForTests = true
        buyYearly()
        val (result, receipts) = purchases.single()
        assertEquals(ResponseCode.OK, result.code)
        val receipt = receipts!!.single()
        assertEquals("premium.yearly", receipt.sku)
        assertEquals(PurchaseState.PURCHASED, receipt.purchaseState)
        // The receipt's own processing result is expected to be OK, beyond the purchase state.
        assertEquals(ResponseCode.OK, receipt.processResult.code)
    }
}
