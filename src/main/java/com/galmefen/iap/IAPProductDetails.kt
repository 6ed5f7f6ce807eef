/*
 * Holds one product's listing data as an immutable, serializable value; only the SKU and billing
 * type are required, and every other field defaults to null when absent.
 */
package com.galmefen.iap

import java.io.Serializable

data class IAPProductDetails(
        val sku: String,
        val type: BillingType,
        val price: String? = null,
        val priceAmountMicros: Long? = null,
        val priceCurrencyCode: String? = null,
        val originalPrice: String? = null,
        val originalPriceAmountMicros: Long? = null,
        val title: String? = null,
        val description: String? = null,
        val subscriptionPeriod: String? = null,
        val freeTrialPeriod: String? = null,
        val introductoryPrice: String? = null,
        val introductoryPriceAmountMicros: Long? = null,
        val introductoryPricePeriod: String? = null,
        val introductoryPriceCycles: Int? = null,
        val iconUrl: String? = null,
) : Serializable {
    /**
     * Built through a string template, so a null price gives the literal text "null", not an empty
     * string.
     */
    val priceDescription: String
        get() = "$price"
}
