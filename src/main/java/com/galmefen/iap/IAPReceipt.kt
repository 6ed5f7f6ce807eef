package com.galmefen.iap

import java.io.Serializable
import org.json.JSONObject

/**
 * sku, purchaseToken, purchaseTime, purchaseState, isCanceled, id and processResult are required;
 * the other fields may be null.
 */
data class IAPReceipt(
        val json: JSONObject,
        // Billing type
        val type: BillingType? = null,
        // Package name
        val packageName: String?,
        // Product ID
        val sku: String,
        // Purchase time
        val purchaseTime: Long,
        // Cancel time
        val cancelTime: Long? = null,
        // Purchase token
        val purchaseToken: String,
        // Purchase state
        val purchaseState: PurchaseState,
        // Developer-specific payload
        val developerPayload: String? = null,
        // Whether the purchase is acknowledged
        val isAcknowledged: Boolean? = null,
        // Whether the subscription is auto renewing
        val isAutoRenewing: Boolean? = null,
        // Whether the purchase is canceled
        val isCanceled: Boolean,
        val id: String,

        val processResult: IAPResult,
) : Serializable {
    /**
     * Prints only what json holds instead of the generated field list, so processResult and other
     * fields appear only if json also carries them.
     */
    override fun toString(): String {
        return json.toString()
    }
}
