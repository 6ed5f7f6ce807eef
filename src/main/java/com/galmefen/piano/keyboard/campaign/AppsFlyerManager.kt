/*
 * Receives AppsFlyer conversion and attribution callbacks and turns conversion data into three
 * effects: a friend-referral claim, a voucher redeem for deferred links, and one-time persistence
 * of campaign attribution into BI storage. onConversionDataSuccess drives all three in that order.
 * redeemVoucher and claimReferral each use an AtomicBoolean to drop overlapping calls. When the
 * user id or configuration is not ready yet, they queue a retry of themselves on
 * parseManager.doAfterUserReady instead of giving up. Registered RedeemCallback listeners are
 * called after each redeem attempt that gets past the early guards.
 */
package com.galmefen.piano.keyboard.campaign

import base.app.shared.core.bi.events.CampaignParams
import base.app.shared.core.bi.events.CampaignVoucherEvent
import base.app.shared.core.bi.events.ErrorParams
import base.app.shared.core.bi.events.FailedVoucherEvent
import base.app.shared.core.bi.events.VoucherParams
import com.galmefen.piano.keyboard.parse.ParseManager
import base.app.shared.core.storage.UserDefaults
import base.app.shared.core.voucherify.ValidationResponseHandler
import base.app.shared.core.voucherify.VoucherValidationContinuation

import com.appsflyer.AppsFlyerConversionListener
import com.galmefen.piano.keyboard.audio.getAsync
import com.galmefen.piano.keyboard.audio.parseDate
import com.galmefen.piano.keyboard.audio.postThreadSafeEvent
import com.galmefen.piano.keyboard.bi.BIManager
import com.galmefen.piano.keyboard.campaign.referrals.ReferralsManager
import com.galmefen.piano.keyboard.campaign.referrals.ReferralsManager.ReferralResult
import com.galmefen.piano.keyboard.vouchers.VoucherifyManager
import com.galmefen.piano.keyboard.vouchers.VoucherifyManager.VoucherEntryType
import com.galmefen.piano.keyboard.vouchers.VoucherifyManager.VoucherResult

import java.util.ArrayList
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

import m.f
import m.g
import m.h

class AppsFlyerManager (
    val biManager: BIManager,
    val voucherifyManager: VoucherifyManager,
    val userDefaults: UserDefaults,
    val parseManager: ParseManager,
    val referralsManager: ReferralsManager
) : AppsFlyerConversionListener {

    /**
     * Set while a redeem attempt is in progress and cleared only in the redeem completion
     * callback. A second redeemVoucher call made while it is true returns at once without queuing
     * anything.
     */
    val redeemRunning: AtomicBoolean = AtomicBoolean(false)
    /**
     * Set for one claimReferral pass. The claim work runs synchronously, so each normal return
     * path after it is set clears it before the method returns.
     */
    val claimRunning: AtomicBoolean = AtomicBoolean(false)

    /**
     * onComplete carries no outcome, only the fact that a redeem attempt ended.
     */
    interface RedeemCallback {
        fun onComplete()
    }

    /**
     * Listeners are never removed here. Each one is called, in list order, after every completed
     * redeem attempt.
     */
    var listeners: MutableList<RedeemCallback> = ArrayList()
    /**
     * Launch count at which the campaign voucher event was last posted. -1 means this instance has
     * not posted one yet.
     */
    var voucherLaunchMarker: Int = -1

    /**
     * Copies attribution fields from non-organic conversion data into campaignProperties, then
     * saves them to Parse and syncs user state. It stops early if a campaign id is already stored
     * under "id", if the user is signed in, or if campaignProperties reports a non-empty campaign
     * id. Organic or missing af_status writes nothing.
     */
    fun persistCampaignData(conversionData: Map<String, Any>?) {
        // "id" is the same key name under which the campaign value is persisted below, and a
        // non-empty value ends the method.
        val existingCampaignID = biManager.campaignStorage.defaults.preferences.getString("id", "")
        if (!existingCampaignID.isNullOrEmpty()) {
            w.a.a.b("AppsFlyerManager").a("Already persisted campaign data, abort handle appsFlyer conversion data.")
            return
        }
        if (parseManager.isSignedIn()) {
            w.a.a.b("AppsFlyerManager").a("Won't aggregate campaign data from appsFlyer to BI, user is signed in.")
            return
        }
        // Only a non-empty id aborts here. A null or empty id falls through.
        biManager.campaignProperties.getCampaignID()?.let {
            if (it.isNotEmpty()) {
                w.a.a.b("AppsFlyerManager").a("Already found campaign ID: ${biManager.campaignProperties.getCampaignID()}")
                return
            }
        }

        conversionData?.let {
            val afStatus = it["af_status"] as? String

            // Only the exact string "Non-organic" persists anything. Any other status, or a
            // non-string value, skips every write.
            if (afStatus == "Non-organic") {
                val timeZone = biManager.timeZone

                (it["install_time"] as? String)?.let {
                    biManager.campaignProperties.persistDate("downloadDate", parseDate(Date(), it, timeZone))
                }

                (it["click_time"] as? String)?.let {
                    biManager.campaignProperties.persistDate("adClickDate", parseDate(Date(), it, timeZone))
                }
                (it["adgroup"] as? String)?.let {
                    biManager.campaignProperties.persistString("adGroup", it)
                }
                (it["adgroup_id"] as? String)?.let {
                    biManager.campaignProperties.persistString("adGroupId", it)
                }
                (it["ad_id"] as? String)?.let {
                    biManager.campaignProperties.persistString("adId", it)
                }
                (it["ad_name"] as? String)?.let {
                    biManager.campaignProperties.persistString("adName", it)
                }
                (it["campaign"] as? String)?.let {
                    biManager.campaignProperties.persistString("id", it)
                }
                (it["campaign_name"] as? String)?.let {
                    biManager.campaignProperties.persistString("name", it)
                }
                (it["media_source"] as? String)?.let {
                    biManager.campaignProperties.persistString("medium", it)
                }
                (it["media_source"] as? String)?.let {
                    biManager.campaignProperties.persistString("source", it)
                }
                // Saving to Parse and syncing run once, after every present field has been handed
                // to persist.
                biManager.saveAnalyticsPropertiesToParse()
                parseManager.syncAllUserState()
            }
        }
    }

    /**
     * Redeems a voucher code from the given entry point. An empty or already used code builds the
     * task from an Exception. A missing validation URL or user id gives REDEEM_POSTPONED.
     * Otherwise the code is validated over HTTP and the validated result is handed to
     * VoucherValidationContinuation to redeem.
     */
    fun redeemVoucher(voucherId: String, entryType: VoucherEntryType) {
        w.a.a.b("AppsFlyerManager").h("AppsFlyer voucherID found")

        // A used code returns before redeemRunning is touched, so listeners are not notified for
        // it.
        if (voucherifyManager.isVoucherUsed(voucherId)) {
            val message = "voucherify voucher code already used by that user - $voucherId. abort redeem flow."
            w.a.a.d.k(message)
            return
        }

        // A call arriving while another redeem runs is dropped, not queued.
        if (redeemRunning.get()) {
            return
        }
        redeemRunning.set(true)

        val redeemTask: f<VoucherResult> = if (voucherId.isEmpty()) {
            f.i(Exception("Voucher code is empty"))
        } else if (voucherifyManager.isVoucherUsed(voucherId)) {
            f.i(Exception("voucherify voucher code already used by that user - $voucherId"))
        } else if (voucherifyManager.defaults.preferences.getString("voucherValidationUrl", "").isNullOrEmpty()) {
            w.a.a.d.k("Voucherify url isn't ready yet, postpone redeem voucher to after config is parsed and user is synced")
            f.j(VoucherResult.REDEEM_POSTPONED)
        } else if (voucherifyManager.parseManager.userId == null) {
            w.a.a.d.k("userId isn't available yet, postpone redeem voucher to after user sync finish.")
            f.j(VoucherResult.REDEEM_POSTPONED)
        } else {
            w.a.a.d.h("applying Voucher")
            val api = voucherifyManager.api
            w.a.a.b("VoucherifyApi").a("voucherify validate with code $voucherId")
            val validationUrl = api.defaults.preferences.getString("voucherValidationUrl", "") ?: ""
            // Example: code ABC with validation URL U produces the request U?code=ABC&amount=1.
            val requestUrl = "$validationUrl?code=$voucherId&amount=1"
            val request = api.http.getAsync(requestUrl, api.getHeaders())
            // Validate the response, then redeem the validated voucher
            val validation = request.h(g(request, ValidationResponseHandler), f.b, null)
            validation.h(h(validation, VoucherValidationContinuation(voucherifyManager, voucherId, entryType)), f.b, null)
        }

        // Runs for every result of redeemTask, so redeemRunning is cleared and listeners are
        // called whatever the outcome.
        redeemTask.e({ task ->
            if (task.o()) {
                val message = "Failed to redeem voucher from $entryType - ${task.k()}"
                w.a.a.d.c(message)

                val error = task.k()
                val voucherParams = VoucherParams(VoucherParams.Code(voucherId), VoucherParams.EntryType(entryType.toString()))
                // 756 is the fixed error code sent with every failed voucher event here.
                val errorParams = ErrorParams(ErrorParams.Code(756), ErrorParams.Message(error.message))
                postThreadSafeEvent(FailedVoucherEvent(errorParams, voucherParams))
            } else {
                when (task.l() as VoucherResult?) {
                    VoucherResult.REDEEM_POSTPONED -> {
                        /** Either the validation url or the userId isn't available yet.
                         * Post a callback to try redeem again after the user is synced. */
                        parseManager.doAfterUserReady.add {
                            w.a.a.b("AppsFlyerManager").a("retrying redeem $entryType voucher after getting userId.")
                            redeemVoucher(voucherId, entryType)
                        }
                    }
                    VoucherResult.REDEEM_SUCCESS -> {
                        val message = "AppsFlyer $entryType voucherID redeemed successfully"
                        w.a.a.d.h(message)
                    }
                    else -> {}
                }
            }
            // Cleared before listeners run, so a listener may start a new redeem from onComplete.
            redeemRunning.set(false)
            listeners.forEach { it.onComplete() }
        }, f.b, null)
    }

    /**
     * Claims a friend referral when the conversion data holds a String inviter_id. The checks run
     * in order: user id, config readiness, a positive invitee reward, no existing inviter, and
     * neither subscribed nor already claimed. On success the reward days are granted and the
     * inviter is saved synchronously. A postponed result queues a retry with the same conversion
     * data.
     */
    fun claimReferral(conversionData: Map<String, Any>?) {
        conversionData?.let {
            val inviterId = it["inviter_id"] as? String
            inviterId?.let {

                // The flag is set before the empty-id check, so that check must clear it again
                // before returning.
                if (claimRunning.get()) {
                    w.a.a.d.a("claim referral already running, abort.")
                    return
                }
                claimRunning.set(true)

                if (inviterId.isEmpty()) {
                    w.a.a.d.c("inviterId is empty, abort claim")
                    claimRunning.set(false)
                    return
                }

                val message = "Found inviterId: $inviterId"
                w.a.a.d.a(message)

                val claimTask: f<ReferralResult> = if (referralsManager.parseManager.userId == null) {
                    w.a.a.d.k("inviterId available but userId isn't available yet, try claim invite later.")
                    f.j(ReferralResult.CLAIM_POSTPONED)
                } else if (!referralsManager.parseManager.configFileReady) {
                    w.a.a.d.k("inviterId available but config isn't ready, try claim invite later.")
                    f.j(ReferralResult.CLAIM_POSTPONED)
                } else if (referralsManager.getInviteeRewardDays() <= 0.0f) {
                    f.i(Exception("inviterId available but inviteeRewardDays is 0. check configuration."))
                } else if (!referralsManager.parseManager.inviterId.isNullOrEmpty()) {
                    f.i(Exception("Already invited"))
                } else if (referralsManager.iapManager.isSubscribed() || referralsManager.parseManager.inviteClaimed) {
                    // Subscription and a prior claim share one branch. When both are true, the
                    // message names the claim.
                    f.i(Exception(if (referralsManager.parseManager.inviteClaimed) "invitation already claimed." else "already subscribed."))
                } else {
                    w.a.a.d.a("Claiming friend invite $inviterId")
                    val iapManager = referralsManager.iapManager
                    // Reward days are granted before the inviter is saved, and both calls happen
                    // before the result is built.
                    iapManager.grantFreeDays(referralsManager.getInviteeRewardDays(), inviterId)
                    iapManager.saveInviter(inviterId)
                    f.j(ReferralResult.SUCCESS)
                }

                if (claimTask.o()) {
                    w.a.a.d.k(claimTask.k().localizedMessage)
                } else {
                    // Only CLAIM_POSTPONED schedules further work. SUCCESS is just logged.
                    when (claimTask.l() as ReferralResult?) {
                        ReferralResult.CLAIM_POSTPONED -> {
                            /** Either userId or config isn't available yet.
                             * Post a callback to try claim again after the user is synced. */
                            parseManager.doAfterUserReady.add {
                                w.a.a.b("AppsFlyerManager").a("retrying claim friend invite after getting userId and config.")
                                claimReferral(conversionData)
                            }
                        }
                        ReferralResult.SUCCESS -> {
                            w.a.a.d.a("referral claimed successfully.")
                        }
                        else -> {}
                    }
                }
                // Cleared on both the postponed and the completed paths. A postponed claim runs
                // again only through the queued retry.
                claimRunning.set(false)
            }
        }
    }

    /**
     * App-open attribution and both failure callbacks are only logged. None of them changes
     * campaign, voucher or referral state.
     */
    override fun onAppOpenAttribution(attributionData: MutableMap<String, String>?) {
        w.a.a.d.h("$attributionData")
    }

    override fun onAttributionFailure(error: String?) {
        w.a.a.d.c(error)
    }

    override fun onConversionDataFail(error: String?) {
        w.a.a.d.c(error)
    }

    /**
     * The referral claim runs for every payload. The voucher branch runs only when voucher_id is a
     * String. Campaign persistence runs last for every payload.
     */
    override fun onConversionDataSuccess(conversionData: Map<String, Any>) {
        w.a.a.d.h("$conversionData")

        /**
         * Referral claim
         */
        claimReferral(conversionData)

        /**
         * Voucherify campaigns
         */
        (conversionData["voucher_id"] as? String)?.let {
            // Campaign data is persisted before redeeming, and persistCampaignData is called again
            // at the end. The second call returns early whenever a non-empty campaign id is
            // already stored.
            persistCampaignData(conversionData)
            val isFirstLaunch = conversionData["is_first_launch"] as Boolean
            /** Post the campaign voucher event only once per launch. */
            val launchNum = userDefaults.launchCount
            // Example: with launchCount 1 the voucher is redeemed even if is_first_launch is
            // false. With launchCount 3 it is redeemed only when is_first_launch is true.
            if (isFirstLaunch || launchNum <= 1) {
                // The marker blocks a second CampaignVoucherEvent when conversion data arrives
                // more than once in the same launch. redeemVoucher is still called each time.
                if (voucherLaunchMarker != launchNum) {
                    postThreadSafeEvent(CampaignVoucherEvent(CampaignParams(CampaignParams.Type("voucher"))))
                    voucherLaunchMarker = launchNum
                }
                redeemVoucher(it, VoucherEntryType.DEFERRED_LINK)
            } else {
                w.a.a.b("AppsFlyerManager").h("AppsFlyer voucherID found but this is not the first launch - ignoring")
            }
        }

        /**
         * Mobile marketing campaigns
         */
        persistCampaignData(conversionData)
    }
}
