/*
 * Holds the voucher API client together with the settings, user-defaults and purchase objects that
 * the redeem steps use, and starts voucher redemption. redeemVoucher fetches the validation URL,
 * parses the reply and hands it to VoucherRedeemStep in mode 0, which chains mode 1 itself. Each
 * step reaches its collaborators through this service, so the service must stay alive until the
 * returned task finishes.
 */
package app.voucher

import okhttp3.OkHttpClient
import analytics.BiEventCollector
import app.course.ParseResultContinuation
import app.net.fetch
import bolts.Continuation
import bolts.Task
import com.galmefen.piano.keyboard.vouchers.VoucherifyManager
import java.net.URLEncoder
import app.iap.IapManager
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.parse.ParseManager

class VoucherService(
    okHttpClient: OkHttpClient,
    val settings: GlobalSettings,
    val parseManager: ParseManager,
    biManager: BiEventCollector,
    val userDefaults: UserDefaults,
    val iapManager: IapManager
) {
    /**
     * Built once per service; VoucherRedeemStep makes its requests with it.
     */
    val voucherApi: VoucherifyApi =
        VoucherifyApi(
            okHttpClient,
            settings,
            parseManager,
            biManager
        )

    /**
     * The match is exact and case-sensitive; a hit on either stored id, the parse manager's or the
     * user defaults', is enough.
     */
    fun matchesVoucherId(voucherId: String): Boolean {
        return (parseManager.voucherId == voucherId || userDefaults.voucherId == voucherId)
    }

    /**
     * Validates [voucherId] with Voucherify, then redeems it for the user (VoucherRedeemStep 0) and
     * extends premium by its value (VoucherRedeemStep 1); the task's result is SUCCESS.
     */
    @Suppress("UNCHECKED_CAST")
    fun redeemVoucher(voucherId: String, entryType: VoucherifyManager.VoucherEntryType): Task<Any?> {
        // The code is URL-encoded so reserved characters survive in the query; the amount
        // parameter is always 1.
        val url = settings.voucherValidationUrl + "?code=" + URLEncoder.encode(voucherId, "UTF-8") + "&amount=1"
        return voucherApi.client.fetch(url, voucherApi.createHeaders())
            .onSuccess(ParseResultContinuation(2) as Continuation<Any?, Any?>)
            .onSuccessTask(VoucherRedeemStep(this, voucherId, entryType, 0) as Continuation<Any?, Task<Any?>>)
    }
}
