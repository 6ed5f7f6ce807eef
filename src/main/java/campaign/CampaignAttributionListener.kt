/*
 * Handles AppsFlyer attribution callbacks, both install conversion data and app-open attribution,
 * and runs the same three steps in order for each non-null map: claim a referral, redeem a
 * deep-link voucher, then persist campaign parameters for BI. Each step reads its own keys
 * (inviter_id, voucher_id, af_status and the campaign fields), so a map can trigger any mix of
 * them. The two AtomicBoolean flags keep a second referral claim or voucher redeem from starting
 * while one is running. When the user or the voucher config is not ready, the work is queued on
 * parseManager.doAfterUserReady to run again later. Campaign data is written at most once, because
 * an existing campaign id in storage or in the params stops any later write.
 */
package campaign

import analytics.BiEventCollector
import analytics.AnalyticsLogger
import app.dispatch2.ActionDispatcher
import app.network.DeferredTask
import analytics.AnalyticsEvent
import okhttp3.OkHttpClient
import logging.AppLogger
import app.net.fetch
import bolts.Task
import util.dateOrDefault
import app.voucher.VoucherService
import app.voucher.VoucherifyVoucherRedeemStatusException
import com.appsflyer.AppsFlyerConversionListener
import com.galmefen.piano.keyboard.campaign.referrals.ReferralsManager
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.parse.ParseManager
import com.galmefen.piano.keyboard.vouchers.VoucherifyManager.VoucherEntryType
import com.galmefen.piano.keyboard.vouchers.VoucherifyManager.VoucherResult
import java.net.URLEncoder
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException
import org.json.JSONObject

class CampaignAttributionListener(
    private val biManager: BiEventCollector,
    private val voucherifyManager: VoucherService,
    private val userDefaults: UserDefaults,
    private val parseManager: ParseManager,
    private val referralsManager: ReferralsManager,
) : AppsFlyerConversionListener {

    /**
     * Set for the whole redeem chain and cleared in its continuation, so a redeem that arrives
     * meanwhile is dropped, not queued.
     */
    private val voucherRedeeming = AtomicBoolean(false)
    /**
     * Set while claimReferral runs; every path that sets it also clears it, including the empty
     * inviter id exit.
     */
    private val referralClaiming = AtomicBoolean(false)
    private val pendingTasks = arrayListOf<Task<Any?>>()
    /**
     * Launch count at which the deep-link event was last logged; stays -1 until the first one is
     * logged.
     */
    private var lastLaunchCount = -1

    override fun onConversionDataSuccess(conversionData: Map<String, Any?>?) {
        AppLogger.debug(conversionData.toString())

        // A null map is only logged, and none of the three steps runs.
        if (conversionData == null) return

        // The order matters only for logging; each step returns early on its own when its keys are
        // absent.
        claimReferral(conversionData)
        handleDeepLinkVoucher(conversionData)
        storeCampaignData(conversionData)
    }

    override fun onConversionDataFail(errorMessage: String?) {
        AppLogger.error(errorMessage)
    }

    override fun onAppOpenAttribution(attributionData: Map<String, String>?) {
        AppLogger.debug(attributionData.toString())

        if (attributionData == null) return

        // Same three steps as the conversion path; the Map<String, String> is accepted where
        // Map<String, Any?> is expected because Map is covariant in its value type.
        claimReferral(attributionData)
        handleDeepLinkVoucher(attributionData)
        storeCampaignData(attributionData)
    }

    override fun onAttributionFailure(errorMessage: String?) {
        AppLogger.error(errorMessage)
    }

    /**
     * Copies selected AppsFlyer fields into biManager.campaignParams and saves them, but only for
     * a signed-out user with no campaign id yet and a non-organic attribution.
     */
    private fun storeCampaignData(attributionData: Map<String, Any?>?) {
        val userDefaultsPrefs = biManager.campaignStorage.settings.userDefaultsPrefs
        val currentId = userDefaultsPrefs.getString("id", "")
        // A non-empty id in the user-defaults prefs means campaign data was already persisted; a
        // null or empty id lets processing continue.
        if ((currentId?.length ?: 0) > 0) {
            AppLogger.tag("AppsFlyerManager")
            AppLogger.info("Already persisted campaign data, abort handle appsFlyer conversion data.")
            return
        }

        val isLoggedIn = parseManager.isSignedIn()
        // Being signed in stops here, so nothing is stored for that user.
        if (isLoggedIn) {
            AppLogger.tag("AppsFlyerManager")
            AppLogger.info("Won't aggregate campaign data from appsFlyer to BI, user is signed in.")
            return
        }

        val params = biManager.campaignParams
        if (params.get("id").isNullOrEmpty()) {
            // We didn't write any ad ID yet

            if ((attributionData?.get("af_status") as? String) != "Non-organic") {
                // af_status is not "Non-organic", so we got this ad id
                // from "organic" source and should be ignored.
                return
            }

            // Install and click times are parsed with this pattern; each string is passed to
            // dateOrDefault together with the current Date.
            val dateFormatPattern = biManager.dateFormatPattern

            // Each field is copied only when its value is a String; a missing key or a value of
            // another type leaves that param untouched.
            attributionData?.get("install_time").let {
                (it as? String)?.let { installTime ->
                    params.putDate(
                        "downloadDate",
                        dateOrDefault(Date(), installTime, dateFormatPattern)
                    )
                }
            }
            attributionData?.get("click_time").let {
                (it as? String)?.let { clickTime ->
                    params.putDate(
                        "adClickDate",
                        dateOrDefault(Date(), clickTime, dateFormatPattern)
                    )
                }
            }
            attributionData?.get("adgroup").let {
                (it as? String)?.let { adGroup ->
                    params.put("adGroup", adGroup)
                }
            }
            attributionData?.get("adgroup_id").let {
                (it as? String)?.let { adGroupId ->
                    params.put("adGroupId", adGroupId)
                }
            }
            attributionData?.get("ad_id").let {
                (it as? String)?.let { adId ->
                    params.put("adId", adId)
                }
            }
            attributionData?.get("ad_name").let {
                (it as? String)?.let { adName ->
                    params.put("adName", adName)
                }
            }
            attributionData?.get("campaign").let {
                (it as? String)?.let { id ->
                    params.put("id", id)
                }
            }
            attributionData?.get("campaign_name").let {
                (it as? String)?.let { name ->
                    params.put("name", name)
                }
            }
            // media_source is written twice, once as medium and once as source, so both params
            // hold the same value.
            attributionData?.get("media_source").let {
                (it as? String)?.let { mediumSource ->
                    params.put("medium", mediumSource)
                }
            }
            attributionData?.get("media_source").let {
                (it as? String)?.let { source ->
                    params.put("source", source)
                }
            }


            // Saved only after all the puts, so the stored params hold the whole set from this one
            // map.
            biManager.saveCampaignParams()
            // update the parse user with the campaign data
            parseManager.storeGeneralCampaignDataToUserIfNeeded()
        } else {
            AppLogger.tag("AppsFlyerManager")
            AppLogger.info("Already found campaign ID: ${params.get("id")}")
        }
    }

    /**
     * Builds a Task<VoucherResult> from a when-expression, then handles every outcome in one
     * continuation: a postponed result queues a retry, success logs analytics, and some errors
     * still count as applied.
     */
    fun redeemVoucher(voucherId: String, entryType: VoucherEntryType) {
        AppLogger.tag("AppsFlyerManager")
        AppLogger.debug("AppsFlyer voucherID found")

        // check if we already used this voucher
        if (voucherifyManager.matchesVoucherId(voucherId)) {
            AppLogger.warning("voucherify voucher code already used by that user - $voucherId. abort redeem flow.")
            return
        }

        // Returns silently if another redeem is in flight; the flag is cleared only in the
        // continuation below.
        if (voucherRedeeming.get()) return

        voucherRedeeming.set(true)

        // An empty or already-used code gives a failed task, and a missing validation URL or user
        // id gives REDEEM_POSTPONED; only the else branch makes a network call.
        when {
            voucherId.isEmpty() -> Task.forError<VoucherResult>(Exception("Voucher code is empty"))
            voucherifyManager.matchesVoucherId(voucherId) -> Task.forError<VoucherResult>(Exception("voucherify voucher code already used by that user - $voucherId"))
            voucherifyManager.settings.voucherValidationUrl.isEmpty() -> {
                AppLogger.warning("Voucherify url isn't ready yet, postpone redeem voucher to after config is parsed and user is synced")
                Task.forResult(VoucherResult.REDEEM_POSTPONED)
            }
            voucherifyManager.parseManager.userId == null -> {
                AppLogger.warning("userId isn't available yet, postpone redeem voucher to after user sync finish.")
                Task.forResult(VoucherResult.REDEEM_POSTPONED)
            }
            else -> {
                AppLogger.debug("applying Voucher")
                val voucherifyApi = voucherifyManager.voucherApi
                AppLogger.tag("VoucherifyApi")
                AppLogger.info("voucherify validate with code $voucherId")
                // For a code "A B", URLEncoder turns the query into "?code=A+B&amount=1" after the
                // configured validation URL.
                val url = (voucherifyApi.settings as GlobalSettings).voucherValidationUrl +
                    "?code=" + URLEncoder.encode(voucherId, "UTF-8") + "&amount=1"
                val headers = voucherifyApi.createHeaders()
                (voucherifyApi.client as OkHttpClient).fetch(url, headers)
                    .onSuccess({ result -> result.result })
                    .onSuccessTask({
                        voucherifyManager.redeemVoucher(voucherId, entryType)
                    })
            }
        }.continueWith {
            // Cleared first, before any branch, so every outcome, failed or postponed, frees the
            // next redeem.
            voucherRedeeming.set(false)

            // A postponed result has no error, so it is checked before the plain success branch to
            // keep it from being reported as applied.
            if (it?.error == null && it.result == VoucherResult.REDEEM_POSTPONED) {
                // the user or the config is not ready yet, retry the redeem after user sync ends.
                parseManager.doAfterUserReady.add(DeferredTask(entryType, this, voucherId, 11))
            } else if (it?.error == null) {
                AppLogger.info("handle voucher code success, updating analytics.")
                biManager.biEvents.onVoucherApplied(biManager, entryType, voucherId)
            } else {
                // The voucher may have reached its redeem limit; it still counts as applied when valid.
                (it?.error as? VoucherifyVoucherRedeemStatusException)?.let { exception ->
                    val context = exception.context
                    // Only a redeem-status exception whose context is valid with status
                    // REDEEMED_VOUCHER is reported as applied; any other error ends here with
                    // nothing logged.
                    if (context?.valid == true && context.status == "REDEEMED_VOUCHER") {
                        AppLogger.info("voucher ${voucherId} has reached it limit amount, update analytics.")
                        biManager.biEvents.onVoucherApplied(biManager, entryType, voucherId)
                    }
                }
            }

            // Returning the incoming task passes its result or error through to the task that
            // continueWith returns.
            it
        }

    }

    /**
     * Claims a friend invite through ReferralsManager, or queues the whole conversion map to be
     * claimed again once the user is ready.
     */
    fun claimReferral(conversionData: Map<String, Any?>?) {
        // A missing or non-string inviter_id returns before the flag is touched, so nothing needs
        // resetting.
        val inviterId = (conversionData?.get("inviter_id") as? String) ?: return

        if (referralClaiming.get()) {
            AppLogger.info("claim referral already running, abort.")
            return
        }

        referralClaiming.set(true)

        // The empty check comes after the flag is set, so this exit must clear the flag itself.
        if (inviterId.isEmpty()) {
            AppLogger.error("inviterId is empty, abort claim")
            referralClaiming.set(false)
            return
        }

        AppLogger.info("Found inviterId: $inviterId")
        // The outcome is read straight from the returned task through isFaulted and result.
        val referralResult =
            referralsManager.claimFriendInviteIfNeeded(inviterId)

        when (referralResult.isFaulted) {
            true -> {
                AppLogger.warning(referralResult.error.localizedMessage)
            }

            else -> when (referralResult.result) {
                ReferralsManager.ReferralResult.CLAIM_POSTPONED -> {
                    // the user is not ready yet, retry the claim after user sync ends.
                    val doAfterUserReady = parseManager.doAfterUserReady
                    // The whole conversionData is queued, so the retry reads inviter_id again from
                    // the same map.
                    doAfterUserReady.add(ActionDispatcher(17, this,
                        conversionData
                    ))
                }

                ReferralsManager.ReferralResult.SUCCESS -> {
                    AppLogger.info("referral claimed successfully.")
                }

                else -> {
                }
            }
        }

        // Reached by the faulted, postponed, success and other branches alike, so the flag is
        // always released here.
        referralClaiming.set(false)
    }

    private fun handleDeepLinkVoucher(conversionData: Map<String, Any?>?) {
        // A missing or non-string voucher_id means no deep-link event and no redeem.
        val voucherId = (conversionData?.get("voucher_id") as? String) ?: return

        if (lastLaunchCount != userDefaults.launchCount) {
            // report the deep link once per launch
            val deepLinkData = JSONObject().apply {
                try {
                    put("url", "voucher")
                } catch (e: JSONException) {
                }
            }
            // The event's params are cast to AnalyticsEvent, and its JSON gets a "deepLink" entry
            // holding {"url":"voucher"} while that params object is locked.
            val logMessage = AnalyticsEvent("deepLinkOpen", 6)
            val eventParams = logMessage.params as AnalyticsEvent
            synchronized(eventParams) {
                try {
                    (eventParams.json as JSONObject).put("deepLink", deepLinkData)
                } catch (e: JSONException) {
                }
            }
            AnalyticsLogger.log(logMessage)
            // Recorded only after logging, so a second voucher link in the same launch skips the
            // event.
            lastLaunchCount = userDefaults.launchCount
        }
        // Repeats are left to redeemVoucher's guards: the used-code check and the in-flight flag.
        redeemVoucher(voucherId, VoucherEntryType.DEFERRED_LINK)
    }

}
