/*
 * Drives the app component's IapManager and ParseManager, so the expiration date set on the Parse
 * manager is what isPremium() reads. signIn waits for the Parse user before each test. Dates are
 * built from iap.settings.now(), so they are relative to the app's clock.
 */
package app.iap

import com.galmefen.piano.keyboard.awaitOnMain
import com.galmefen.piano.keyboard.PAApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * isPremium() through the app's component, the user on the stubs' Parse server
 * (`bash stubs/start.sh`): a voucher's premium lasts until the user's expiration date, and an
 * extension adds to an unexpired date.
 */
@RunWith(RobolectricTestRunner::class)
class IapManagerPremiumTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * One day in milliseconds, 86,400,000.
     */
    private val day = TimeUnit.DAYS.toMillis(1)

    @Before
    fun signIn() {
        // Blocks until the user task finishes, so the premium fields are set on a signed-in user.
        PAApp.component.parseManagerProvider.get().initUserTask(app).awaitOnMain()
    }

    @Test
    fun voucherPremiumEndsAtTheExpirationDate() {
        val iap = PAApp.component.iapManagerProvider.get()
        val parse = PAApp.component.parseManagerProvider.get()
        val now = iap.settings.now().time
        // A freshly signed-in user starts without premium.
        assertFalse(iap.isPremium())

        parse.premiumExpirationDate = Date(now + day)
        // With the date a day ahead, activating the voucher makes the user premium and stores its
        // id on the Parse user.
        iap.activateVoucher("voucher-1")
        assertTrue(iap.isPremium())
        assertEquals("voucher-1", parse.voucherId)

        parse.premiumExpirationDate = Date(now - day)
        // With the date a day past, activating a voucher again does not restore premium.
        iap.activateVoucher(null)
        assertFalse(iap.isPremium())
    }

    @Test
    fun extensionAddsToAnUnexpiredDate() {
        val iap = PAApp.component.iapManagerProvider.get()
        val parse = PAApp.component.parseManagerProvider.get()
        // Three days of premium are left.
        val end = iap.settings.now().time + 3 * day
        parse.premiumExpirationDate = Date(end)
        // 7.9 days count as 7.
        iap.extendPremium(7.9f, null)
        // The extension counts from the old end, not from now: now + 3 days + 7 days = now + 10
        // days.
        assertEquals(end + 7 * day, parse.premiumExpirationDate!!.time)
    }
}
