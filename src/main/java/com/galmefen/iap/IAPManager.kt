/*
 * Wraps the Google Play Billing client behind IAPProtocol and reports each outcome to one
 * IAPStateListener, converting billing objects through ObjectBuilder. initialize builds the client
 * with this object as the purchase listener, then connects; setup, product-detail, purchase and
 * acknowledge callbacks all return to this same instance. Queried product details are cached in
 * productList, and launchBillingFlow looks products up there by id. Purchases from queryPurchases
 * and from onPurchasesUpdated both pass through processPurchases, which turns them into
 * IAPReceipts unless the batch matches the one handled before. initialize must run first, because
 * listener and billingClient are lateinit.
 */
package com.galmefen.iap

import android.app.Activity
import android.content.Context
import android.content.Intent
import logging.AppLogger
import bolts.Task
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import com.android.billingclient.api.QueryPurchasesParams

class IAPManager : IAPProtocol, BillingClientStateListener, ProductDetailsResponseListener, PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    private lateinit var listener: IAPStateListener
    private lateinit var billingClient: BillingClient

    /**
     * Grows with every onProductDetailsResponse and is emptied only in destroy, so a product must
     * be queried before launchBillingFlow can find it.
     */
    private val productList: MutableSet<ProductDetails> = mutableSetOf()
    /**
     * Holds the order ids of the most recently processed batch only, since cacheProcessedPurchases
     * clears it before adding; it is not a full history.
     */
    private val processedPurchases = mutableSetOf<String>()


    override fun initialize(context: Context, listener: IAPStateListener) {
        AppLogger.log("initialize Google with listener: $listener")
        this.listener = listener

        // Passing this to setListener routes purchase results to onPurchasesUpdated, and enabling
        // pending one-time purchases lets them reach the PENDING branch of handlePurchase.
        billingClient = BillingClient.newBuilder(context)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .setListener(this)
            .build()

        startConnection()
    }

    /**
     * Does not clear processedPurchases, so a repeated batch is still skipped after a later
     * initialize; calling this before initialize throws, because billingClient is lateinit.
     */
    override fun destroy() {
        AppLogger.log("destroy")
        productList.clear()
        if (billingClient.isReady) {
            AppLogger.log("closing connections")
            billingClient.endConnection()
        }
    }

    override fun queryUserData() {
        // nothing to do here
        AppLogger.log("nothing to do here")
    }

    override fun queryProductsDetails(billingType: BillingType, products: Set<String>) {
        AppLogger.log("billingType: $billingType products: $products")

        // CONSUMABLE becomes INAPP because Play has no separate consumable type; no consumption
        // happens in this class.
        val productType = when (billingType) {
            BillingType.SUBS -> BillingClient.ProductType.SUBS
            BillingType.INAPP -> BillingClient.ProductType.INAPP
            BillingType.CONSUMABLE -> BillingClient.ProductType.INAPP
        }

        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(
                products.map { entry ->
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(entry)
                        .setProductType(productType)
                        .build()
                })
            .build()

        // The results arrive in onProductDetailsResponse on this instance.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, this)
    }

    override fun queryPurchases(billingType: BillingType, retrieveFullHistory: Boolean) {
        AppLogger.log("query purchases")
        val queryPurchasesParams = QueryPurchasesParams.newBuilder()
            .setProductType(billingType.value)
            .build()

        // The billing result is ignored here, so an error response reaches processPurchases as
        // whatever list the client supplies.
        billingClient.queryPurchasesAsync(queryPurchasesParams) { _, purchases ->
            processPurchases(purchases)
        }
    }

    override fun launchBillingFlow(sku: String, activity: Activity) {
        AppLogger.log("sku: $sku isReady ${billingClient.isReady} activity: $activity")

        // Inside with, the found ProductDetails is this, and return leaves launchBillingFlow
        // itself because with is inline.
        with(productList.firstOrNull{ it.productId == sku }) {
            if (this == null) {
                return listener.onLaunchBillingFlowResponse(
                    IAPResult(
                        code = ResponseCode.ERROR,
                        error = "launch billing error: not found for product $sku",
                        store = Store.GOOGLE
                    )
                )
            }

            AppLogger.log("launch billing flow with product: $this")
            // Only products with at least one subscription offer get past this point; a product
            // without one gets the same not-found error as an unknown id.
            val offerToken = this.subscriptionOfferDetails?.firstOrNull()?.offerToken
            if (offerToken == null) {
                listener.onLaunchBillingFlowResponse(
                    IAPResult(
                        code = ResponseCode.ERROR,
                        error = "launch billing error: not found for product $sku",
                        store = Store.GOOGLE
                    )
                )
                return
            }


            val productDetailsParamsList = listOf(
                ProductDetailsParams
                    .newBuilder()
                    .setProductDetails(this)
                    .setOfferToken(offerToken)
                    .build()
            )

            val builder = BillingFlowParams
                .newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)

            // launchBillingFlow
            val billingResult = billingClient.launchBillingFlow(activity, builder.build())
            AppLogger.log("launch billing result :" + billingResult.description())
            // This reports only whether the flow launched; the purchase itself arrives later in
            // onPurchasesUpdated.
            listener.onLaunchBillingFlowResponse(ObjectBuilder.initWith(billingResult))
        }
    }

    /**
     * The returned Task completes once the request is sent, not when Play confirms it; the
     * response goes to onAcknowledgePurchaseResponse, which only logs it.
     */
    fun acknowledgePurchaseOnStoreServer(receipt: IAPReceipt): Task<Unit> {
        return Task.callInBackground {
            AppLogger.log("acknowledgeOnGoogleServer")
            val acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(receipt.purchaseToken)
                    .build()
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, this)
        }
    }

    override fun restartConnection() {
        startConnection()
    }

    fun completeBillingFlow(data: Intent) {

    }

    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        AppLogger.log("billingResult: " + billingResult.description())
    }

    /**
     * Nothing reconnects automatically; the listener can call restartConnection.
     */
    override fun onBillingServiceDisconnected() {
        AppLogger.log("onBillingServiceDisconnected")
        listener.onBillingServiceDisconnected()
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        AppLogger.log("onBillingSetupFinished result: " + billingResult.description())
        // Any code other than OK is treated as a failure and converted for the listener.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            listener.onBillingSetupCompleted()
        } else {
            listener.onBillingSetupFailed(ObjectBuilder.initWith(billingResult))
        }
    }

    override fun onProductDetailsResponse(billingResult: BillingResult, productDetails: QueryProductDetailsResult) {
        AppLogger.log("billingResult: ${billingResult.description()} products: $productDetails")
        // Products are added even when billingResult is not OK, and the listener receives the
        // whole accumulated cache, not just this query's products.
        productList.addAll(productDetails.productDetailsList)
        listener.onProductDetailsResponse(
            result = ObjectBuilder.initWith(billingResult),
            products = productList.map { ObjectBuilder.initWith(it) }
        )
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        AppLogger.log("result: ${billingResult.description()} purchases: $purchases ")
        // A cancelled or failed purchase, or a null list, skips the duplicate check and reaches
        // the listener with null receipts.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            processPurchases(purchases)
        } else {
            listener.onPurchasesUpdatedResponse(ObjectBuilder.initWith(billingResult), null)
        }
    }

    private fun processPurchases(purchases: List<Purchase>) {
        AppLogger.log("purchases: $purchases")
        // A skipped batch sends nothing to the listener.
        if (checkIfAlreadyProcessed(purchases)) {
            AppLogger.log("purchases have already been processed, return")
        } else {
            val iapReceipts = mutableListOf<IAPReceipt>()
            purchases.forEach { purchase ->
                val iapReceipt = handlePurchase(purchase)
                iapReceipts.add(iapReceipt)
            }
            // Caching runs after every purchase has been handled, so an exception in
            // handlePurchase leaves the previous batch cached.
            cacheProcessedPurchases(purchases)
            listener.onPurchasesUpdatedResponse(
                IAPResult(code = ResponseCode.OK, error = null, store = Store.GOOGLE),
                iapReceipts
            )
        }
    }

    /**
     * PURCHASED requests acknowledgement and returns a receipt with a default result; PENDING
     * returns ITEM_NOT_OWNED; any other state falls through to a DEVELOPER_ERROR receipt.
     */
    private fun handlePurchase(purchase: Purchase): IAPReceipt {
        AppLogger.log(purchase.toString())

        when (purchase.purchaseState) {
            PurchaseState.PURCHASED.value -> {
                acknowledgeIfNeeded(purchase)

                return ObjectBuilder.initWith(
                    purchase,
                    IAPResult(store = Store.GOOGLE)
                )
            }

            PurchaseState.PENDING.value -> {
               return ObjectBuilder.initWith(
                    purchase,
                    IAPResult(
                        code = ResponseCode.ITEM_NOT_OWNED,
                        error = "this purchase is pending, please complete the purchase first",
                        store = Store.GOOGLE
                    )
                )
            }

            else -> {
                AppLogger.log("purchase state: ${purchase.purchaseState}")
            }
        }
        return ObjectBuilder.initWith(
            purchase,
            IAPResult(code = ResponseCode.DEVELOPER_ERROR, store = Store.GOOGLE)
        )
    }


    private fun checkIfAlreadyProcessed(purchases: List<Purchase>): Boolean {
        // Example: if the last batch had order ids {A, B}, a new batch [A] counts as processed,
        // while [A, C] does not; an empty batch counts as processed only when the previous batch
        // was non-empty, and otherwise it is reported as OK with no receipts.
        val alreadyBeenProcessed =
            processedPurchases.isNotEmpty() && processedPurchases.containsAll(purchases.map {
                it.orderId
            })
        AppLogger.log("alreadyBeenProcessed: $alreadyBeenProcessed, processedPurchases: $processedPurchases")
        return alreadyBeenProcessed
    }

    private fun cacheProcessedPurchases(purchases: List<Purchase>) {
        processedPurchases.clear()
        processedPurchases.addAll(purchases.map {
            // Throws if any purchase has a null orderId, and the listener is then not notified of
            // the batch.
            it.orderId!!
        })
    }

    private fun acknowledgeIfNeeded(purchase: Purchase) {
        if (!purchase.isAcknowledged) {
            // This repeats the caller's PURCHASED check, so the method also holds for callers that
            // have not checked the state.
            if (purchase.purchaseState == PurchaseState.PURCHASED.value) {
                acknowledgeOnRemoteServer(purchase)
            }
        }
    }

    /**
     * The listener is invoked on a background thread, and acknowledgeIfNeeded discards the
     * returned Task, so any failure in that callback is not seen here.
     */
    private fun acknowledgeOnRemoteServer(purchase: Purchase): Task<Unit> {
        return Task.callInBackground {
            AppLogger.log("acknowledgeOnRemoteServer $purchase")
            listener.onAcknowledgeOnRemoteServer(ObjectBuilder.initWith(purchase))
        }
    }

    private fun startConnection() {
        // The guard stops repeated initialize or restartConnection calls from restarting a client
        // that is already connected; the outcome arrives in onBillingSetupFinished.
        if (!billingClient.isReady) {
            AppLogger.log("starting connection...")
            billingClient.startConnection(this)
        }
    }
}
