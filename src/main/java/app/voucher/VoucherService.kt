package app.voucher

import D6.D_2
import D6.t_2
import analytics.BiEventCollector
import app.iap.IapManager
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.parse.ParseManager

class VoucherService(
    okHttpClient: D_2,
    val settings: GlobalSettings,
    val parseManager: ParseManager,
    biManager: BiEventCollector,
    val userDefaults: UserDefaults,
    val iapManager: IapManager
) {
    /**
     * Built once per service. VoucherRedeemStep reads a, b, c and d back by casting them to the
     * types assigned here.
     */
    val voucherApi: t_2 =
        t_2().apply {
            a = okHttpClient
            b = settings
            c = parseManager
            d = biManager
        }

    /**
     * True if either stored voucher id matches.
     */
    fun matchesVoucherId(voucherId: String): Boolean {
        return (parseManager.voucherId == voucherId || userDefaults.voucherId == voucherId)
    }
}
