/*
 * Grants premium days to an invited user who claims an inviter's referral, and returns the outcome
 * as a bolts Task. claimFriendInviteIfNeeded checks readiness, configuration and prior state in a
 * fixed order. It then extends premium through IapManager, records whether the referral is active
 * and calls notifyPurchaseState.
 */
package com.galmefen.piano.keyboard.campaign.referrals

import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.parse.ParseManager
import app.iap.IapManager
import logging.AppLogger
import bolts.Task

class ReferralsManager(
    private val settings: GlobalSettings,
    private val parseManager: ParseManager,
    private val iapManager: IapManager
) {

    enum class ReferralResult {
        CLAIM_POSTPONED, SUCCESS
    }

    /**
     * Falls back to 0 when no referral config is loaded, and the claim treats that value as a
     * configuration error.
     */
    private val inviteeRewardDays: Float
        get() = settings.referFriend?.inviteeRewardDays?.toFloat() ?: 0.0f

    /**
     * Claim is postponed with a result of [ReferralResult.CLAIM_POSTPONED]
     * if the user id is not loaded yet or the configuration is not ready.
     */
    fun claimFriendInviteIfNeeded(inviterId: String): Task<ReferralResult> {
        // These two cases complete successfully with CLAIM_POSTPONED so callers can retry, while
        // every later rejection returns a faulted task instead.
        if (parseManager.userId == null) {
            AppLogger.warn("inviterId available but userId isn't available yet, try claim invite later.")
            return Task.forResult(ReferralResult.CLAIM_POSTPONED)
        }
        if (!parseManager.configFileReady) {
            AppLogger.warn("inviterId available but config isn't ready, try claim invite later.")
            return Task.forResult(ReferralResult.CLAIM_POSTPONED)
        }
        if (inviteeRewardDays <= 0.0f) {
            return Task.forError(Exception("inviterId available but inviteeRewardDays is 0. check configuration."))
        }
        if (!parseManager.inviterId.isNullOrEmpty()) {
            return Task.forError(Exception("Already invited"))
        }
        if (!iapManager.isPremium() && !parseManager.inviteClaimed) {
            AppLogger.debug("Claiming friend invite $inviterId")
            iapManager.extendPremium(inviteeRewardDays, inviterId)
            val forcePremiumExpirationDate = iapManager.parseManager.forcePremiumExpirationDate
            val userDefaults = iapManager.userDefaults
            // The referral counts as active only while the forced expiration date is after the
            // current time; with no date it is stored as inactive.
            if (forcePremiumExpirationDate != null) {
                userDefaults.setReferralActive(inviterId, forcePremiumExpirationDate.after(iapManager.settings.now()))
            } else {
                userDefaults.setReferralActive(inviterId, false)
            }
            iapManager.notifyPurchaseState()
            return Task.forResult(ReferralResult.SUCCESS)
        }
        return Task.forError(
            Exception(if (parseManager.inviteClaimed) "invitation already claimed." else "already subscribed.")
        )
    }
}
