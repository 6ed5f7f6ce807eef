package app.voucher

import analytics.BiEventCollector
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.parse.ParseManager
import okhttp3.Headers
import okhttp3.OkHttpClient

/**
 * The Voucherify client API: the HTTP client and what the validate and redeem requests are made
 * from (the config's voucher URLs and client keys, the Parse user, the BI parameters).
 */
class VoucherifyApi(
    val client: OkHttpClient,
    val settings: GlobalSettings,
    val parseManager: ParseManager,
    val biManager: BiEventCollector
) {
    /** The client-side API's credentials, from the config's voucherClientId and voucherClientKey. */
    fun createHeaders(): Headers = Headers.Builder()
        .add("X-Client-Application-Id", settings.voucherClientId)
        .add("X-Client-Token", settings.voucherClientKey)
        .build()
}
