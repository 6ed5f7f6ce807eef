/*
 * Converts Play Billing library objects into this package's receipt, product details and result
 * types, always tagged with Store.GOOGLE. A Purchase becomes an IAPReceipt, a ProductDetails
 * becomes an IAPProductDetails priced from either its one-time offer or the pricing phases of its
 * first subscription offer, and a BillingResult becomes an IAPResult. The three builders share no
 * state and can be called in any order.
 */
package com.galmefen.iap

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetails.PricingPhase
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails
import com.android.billingclient.api.Purchase
import logging.AppLogger
import org.json.JSONException
import org.json.JSONObject

object ObjectBuilder {
    /**
     * Builds a receipt from a Play purchase. Only the first product is kept and isCanceled is
     * always false.
     */
    fun initWith(
            purchase: Purchase,
            processResult: IAPResult = IAPResult(code = ResponseCode.OK, store = Store.GOOGLE)
    ): IAPReceipt {
        // Malformed JSON is logged and replaced by an empty object, so the receipt is still built.
        val originalJson: JSONObject = try {
            JSONObject(purchase.originalJson)
        } catch (e: JSONException) {
            AppLogger.e(e)
            JSONObject()
        }
        val packageName = purchase.packageName
        val products = purchase.products
        // first() throws NoSuchElementException when the purchase lists no products.
        val productId = products.first()
        val purchaseTime = purchase.purchaseTime
        val purchaseExpirationTime = 0L
        val purchaseToken = purchase.purchaseToken
        // Any state integer other than 0, 1 or 2 maps to UNSPECIFIED_STATE.
        val purchaseState = PurchaseState.fromInt(purchase.purchaseState)
        val developerPayload = purchase.developerPayload
        val isAutoAcknowledged = purchase.isAcknowledged
        val isAutoRenewing = purchase.isAutoRenewing
        // The !! throws NullPointerException when the purchase carries no order id.
        val purchaseOriginalOrderId = purchase.orderId!!
        return IAPReceipt(
                json = originalJson,
                packageName = packageName,
                sku = productId,
                purchaseTime = purchaseTime,
                purchaseToken = purchaseToken,
                purchaseState = purchaseState,
                developerPayload = developerPayload,
                isAcknowledged = isAutoAcknowledged,
                isAutoRenewing = isAutoRenewing,
                isCanceled = false,
                id = purchaseOriginalOrderId,
                processResult = processResult
        )
    }

    /**
     * A product type that BillingType.fromString does not recognise falls back to CONSUMABLE.
     */
    fun initWith(productDetails: ProductDetails): IAPProductDetails {
        val type: BillingType = BillingType.fromString(productDetails.productType)
                ?: BillingType.CONSUMABLE
        // A one-time offer takes precedence: its formatted price and micros fill both price slots,
        // and every subscription field is passed as null.
        if (productDetails.oneTimePurchaseOfferDetails != null) {
            val offer = productDetails.oneTimePurchaseOfferDetails!!
            return IAPProductDetails(
                    productDetails.productId,
                    type,
                    offer.formattedPrice,
                    offer.priceAmountMicros,
                    offer.priceCurrencyCode,
                    offer.formattedPrice,
                    offer.priceAmountMicros,
                    productDetails.title,
                    productDetails.description,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
            )
        }
        // These stay null when there is no subscription offer or it has no pricing phases.
        var price: String? = null
        var priceValue: Long? = null
        var priceCurrency: String? = null
        var subscriptionPeriod: String? = null
        var freeTrialPeriod: String? = null
        var introductoryPrice: String? = null
        var introductoryPriceValue: Long? = null
        var introductoryPricePeriod: String? = null
        var introductoryPriceCycles: Int? = null
        val subscriptionOfferDetails: List<SubscriptionOfferDetails>? =
                productDetails.subscriptionOfferDetails
        val pricingPhases: List<PricingPhase>? =
                subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList
        if (pricingPhases != null) {
            // Phases with recurrence mode 2 hold the free trial (zero price) or the introductory offer,
            // the other phases the regular price; later phases overwrite earlier ones.
            for (phase in pricingPhases) {
                if (phase.recurrenceMode == 2) {
                    // Example: phases [mode 2, 0 micros, P1W] and [mode 1, 4990000 micros, P1M]
                    // give freeTrialPeriod P1W, priceValue 4990000 and subscriptionPeriod P1M,
                    // with no introductory fields.
                    if (phase.priceAmountMicros == 0L) {
                        freeTrialPeriod = phase.billingPeriod
                    } else {
                        introductoryPriceValue = phase.priceAmountMicros
                        // The cycle count records how many billing periods the introductory price
                        // applies for.
                        introductoryPriceCycles = phase.billingCycleCount
                        introductoryPrice = phase.formattedPrice
                        introductoryPricePeriod = phase.billingPeriod
                    }
                } else {
                    priceValue = phase.priceAmountMicros
                    priceCurrency = phase.priceCurrencyCode
                    price = phase.formattedPrice
                    subscriptionPeriod = phase.billingPeriod
                }
            }
        }
        // As in the one-time branch, price and priceValue are passed twice and the last argument
        // is null.
        return IAPProductDetails(
                productDetails.productId,
                type,
                price,
                priceValue,
                priceCurrency,
                price,
                priceValue,
                productDetails.title,
                productDetails.description,
                subscriptionPeriod,
                freeTrialPeriod,
                introductoryPrice,
                introductoryPriceValue,
                introductoryPricePeriod,
                introductoryPriceCycles,
                null
        )
    }

    /**
     * Finds the ResponseCode whose value equals the billing response code; a code that no constant
     * carries becomes DEVELOPER_ERROR, and the debug message is kept as the error text either way.
     */
    fun initWith(billingResult: BillingResult): IAPResult {
        val code =
                ResponseCode.values().firstOrNull { responseCode ->
                    responseCode.value == billingResult.responseCode
                }
                        ?: ResponseCode.DEVELOPER_ERROR
        return IAPResult(
                code = code,
                error = billingResult.debugMessage,
                store = Store.GOOGLE
        )
    }
}
