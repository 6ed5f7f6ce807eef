/*
 * Signs the user in before each test. It then hands VoucherRedeemStep.then ready-made Bolts tasks
 * that hold a redeem or a validate response. redeem sets the premium expiration to a known point,
 * runs the step and turns the change into whole days. The other test feeds a failed validation and
 * checks the error message the step throws.
 */
package app.voucher

import bolts.Task
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.awaitOnMain
import com.galmefen.piano.keyboard.vouchers.VoucherifyManager
import com.galmefen.piano.keyboard.vouchers.remote.model.responses.VoucherifyValidateResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import voucherresponses.VoucherRedeemResponse
import vouchers.VoucherGift
import vouchers.VoucherMetadata
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * The redeem steps through the app's VoucherService, the user on the stubs' Parse server: the
 * redeemed amount becomes premium days (amount/100, hours / 24, minutes / 1440), a negative or
 * missing amount is refused, and an invalid validation stops before the redeem.
 */
@RunWith(RobolectricTestRunner::class)
class VoucherRedeemStepTest {
    /**
     * One day in milliseconds (86,400,000), used to turn the change in expiration into whole days.
     */
    private val day = TimeUnit.DAYS.toMillis(1)

    @Before
    fun signIn() {
        // awaitOnMain pumps the main looper for up to 30 s until the user's initialization ends,
        // so the Parse manager has a user before any redeem.
        PAApp.component.parseManagerProvider.get().initUserTask(RuntimeEnvironment.getApplication()).awaitOnMain()
    }

    /** Runs the redeem result step on [amount] in [unit]; returns the days premium grew by. */
    private fun redeem(amount: Int?, unit: String?): Long {
        val service = PAApp.component.voucherServiceProvider.get()
        val parse = service.parseManager
        // The start is one day ahead of the app's own clock, so premium is still running and the
        // growth is measured from a fixed point. Integer division then drops any part-day.
        val start = service.settings.now().time + day
        parse.premiumExpirationDate = Date(start)
        // The gift carries the same amount in both of its fields; the unit travels in the
        // voucher's metadata.
        val voucher = VoucherRedeemResponse.Voucher(VoucherGift(amount, amount), null, VoucherMetadata(unit))
        val step = VoucherRedeemStep(service, "code-1", VoucherifyManager.VoucherEntryType.DEFERRED_LINK, 1)
        // then returns an untyped value, so it is cast to a Task to read its result.
        val result = step.then(Task.forResult(VoucherRedeemResponse(null, voucher))) as Task<*>
        assertEquals(VoucherifyManager.VoucherResult.SUCCESS, result.result)
        return (parse.premiumExpirationDate!!.time - start) / day
    }

    @Test
    fun amountBecomesDaysAndBadAmountsAreRefused() {
        // 700 / 100 = 7 days.
        assertEquals(7L, redeem(700, "day"))
        // 4800 / 100 = 48 hours, and 48 / 24 = 2 days.
        assertEquals(2L, redeem(4800, "hour"))
        // 144000 / 100 = 1440 minutes, and 1440 / 1440 = 1 day.
        assertEquals(1L, redeem(144000, "minute"))
        // The test expects a negative amount and a missing amount each to make the step throw, not
        // to return a result.
        assertThrows(Exception::class.java) { redeem(-700, "day") }
        assertThrows(Exception::class.java) { redeem(null, "day") }
    }

    @Test
    fun invalidVoucherIsNotRedeemed() {
        val service = PAApp.component.voucherServiceProvider.get()
        // A validation marked not valid, with its reason as the last argument. The step is
        // expected to put that reason after "Failed to validate voucher: ".
        val invalid = VoucherifyValidateResponse("used-1", false, null, null, null, VoucherGift(700, 0), "voucher is used")
        val step = VoucherRedeemStep(service, "used-1", VoucherifyManager.VoucherEntryType.DEFERRED_LINK, 0)
        val error = assertThrows(Exception::class.java) { step.then(Task.forResult(invalid)) }
        assertEquals("Failed to validate voucher: voucher is used", error.message)
    }
}
