package com.galmefen.iap

import android.app.Activity
import android.content.Context

/**
 * A store's billing client as IapManager drives it: connect with a listener, query products and
 * owned purchases, launch a purchase; every answer reaches the IAPStateListener.
 */
interface IAPProtocol {
    fun initialize(context: Context, listener: IAPStateListener)
    fun destroy()
    fun queryUserData()
    fun queryProductsDetails(billingType: BillingType, products: Set<String>)
    fun queryPurchases(billingType: BillingType, retrieveFullHistory: Boolean)
    fun launchBillingFlow(sku: String, activity: Activity)
    fun restartConnection()
}
