/*
 * Receives billing events: setup success or failure, disconnection, product and purchase results,
 * billing flow launch and user data, each paired with an IAPResult, plus per-receipt subscription
 * revocation and remote acknowledgement.
 */
package com.galmefen.iap

interface IAPStateListener {
    fun onBillingSetupCompleted()
    fun onBillingSetupFailed(result: IAPResult)
    fun onBillingServiceDisconnected()
    /**
     * The data lists default to null, so a result can be reported without data.
     */
    fun onProductDetailsResponse(result: IAPResult, products: List<IAPProductDetails>? = null)
    fun onPurchasesUpdatedResponse(result: IAPResult, receipts: List<IAPReceipt>? = null)
    fun onLaunchBillingFlowResponse(result: IAPResult)
    fun onUserDataUpdatedResponse(result: IAPResult, user: IAPUser? = null)
    fun onRevokeSubscription(receipt: IAPReceipt)
    fun onAcknowledgeOnRemoteServer(receipt: IAPReceipt)
}
