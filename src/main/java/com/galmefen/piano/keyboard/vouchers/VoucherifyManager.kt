/*
 * Builds a voucher API client from the injected HTTP client, settings, Parse manager and analytics
 * collector. It checks whether a voucher id was saved, using the Parse user and local preferences.
 * Nested enums name how a voucher was entered and how redemption ended.
 */
package com.galmefen.piano.keyboard.vouchers

import analytics.BiEventCollector
import com.galmefen.piano.keyboard.config.GlobalSettings
import app.iap.IapManager

import com.galmefen.piano.keyboard.parse.ParseManager
import com.galmefen.piano.keyboard.config.UserDefaults
import app.voucher.VoucherifyApi

import okhttp3.OkHttpClient

class VoucherifyManager(
    okHttpClient: OkHttpClient,
    val settings: GlobalSettings,
    val parseManager: ParseManager,
    biManager: BiEventCollector,
    val userDefaults: UserDefaults,
    val iapManager: IapManager
) {

    /**
     * Created once per manager, so every caller shares this client.
     */
    val voucherClient = VoucherifyApi(okHttpClient, settings, parseManager, biManager)

    // The voucher counts as saved if either the Parse user or the local preferences hold its id.
    fun isVoucherSaved(voucherId: String): Boolean {
        // A missing preference value is read as an empty string before comparing.
        return parseManager.voucherId == voucherId ||
            (userDefaults.settings.userDefaultsPrefs.getString("voucherId", "") ?: "") == voucherId
    }

    enum class VoucherEntryType {
        MANUAL, QR_CODE, DEFERRED_LINK
    }

    /**
     * REDEEM_POSTPONED is an outcome distinct from SUCCESS.
     */
    enum class VoucherResult {
        REDEEM_POSTPONED, SUCCESS
    }
}
