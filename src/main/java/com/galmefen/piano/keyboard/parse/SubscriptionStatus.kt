/*
 * Turns a subscription response map into an on-hold timestamp. Each field is read once at
 * construction with safe casts, so a missing or wrongly typed entry gives false or null instead of
 * throwing. Every value is logged as it is derived, and isOnHold combines three of them.
 */
package com.galmefen.piano.keyboard.parse

import logging.AppLogger
import java.util.HashMap
import java.util.concurrent.TimeUnit

private const val TAG = "SubscriptionStatus"

class SubscriptionStatus(responseMap: HashMap<String, Any>) {
    private val fromGoogle: Boolean = ((responseMap["source"] as? String) == "googlePlay")
        .also {
            AppLogger.tag(TAG)
            AppLogger.debug("source: ${responseMap["source"]}, fromGoogle: $it")
        }

    private val isSubscribed: Boolean = ((responseMap["expiresIn"] as? Int)
        ?.let { it <= 0 } ?: false)
        .also {
            AppLogger.tag(TAG)
            AppLogger.debug("expiresInt: ${responseMap["expiresIn"]}, isSubscribedRemote:: $it")
        }
    private val failedPaymentFor: Int? = (responseMap["failedPaymentFor"] as? Int)
        .also {
            AppLogger.tag(TAG)
            AppLogger.debug("failedPaymentFor: $it")
        }
    private val isFailingPayment: Boolean = (failedPaymentFor?.run { this >= 0 } ?: false)
        .also {
            AppLogger.tag(TAG)
            AppLogger.debug("isFailingPayment: $it")
        }

    private val isOnHold: Boolean
        get() = fromGoogle && isSubscribed && isFailingPayment

    /**
     * Returns 0 unless the status is on hold. Otherwise it returns the current time minus
     * failedPaymentFor seconds, so failedPaymentFor 60 gives now minus 60000 ms.
     */
    fun isOnHoldSince() = failedPaymentFor?.let { since ->
        if (!isOnHold) 0L
        else System.currentTimeMillis() - TimeUnit.SECONDS.toMillis(since.toLong())
    } ?: 0L
}
