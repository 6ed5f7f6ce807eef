/*
 * Acts as a Bolts continuation whose kind, fixed at construction, chooses which IapManager result
 * to handle. Kind 0 stores the fetched style data on the manager. Kind 1 saves the required
 * products into the store's user defaults. Kind 2 records a positive hold start time. Any other
 * kind clears the hold time when the result is 0. Kinds 2 and above call notifySubscriptionState
 * only when they change the stored time.
 */
package app.iap

import bolts.Continuation
import bolts.Task
import logging.AppLogger
import com.galmefen.piano.keyboard.iap.model.IapProducts
import com.galmefen.piano.keyboard.iap.model.IapStylesData

class IapCallback(
    private val manager: IapManager,
    private val kind: Int
) : Continuation<Any?, Any?> {
    override fun then(task: Task<Any?>): Any? {
        return when (kind) {
            0 -> {
                manager.stylesData = task.result as IapStylesData?
                AppLogger.log("received IAP styles: ${manager.stylesData}")
                AppLogger.log("receive IAP params: ${manager.settings.iapStylesParams}")
                // The stored value is returned so that the next continuation in the chain receives
                // it.
                return manager.stylesData
            }
            1 -> {
                val iapProducts = task.result as IapProducts
                AppLogger.log(iapProducts.toString())
                manager.store.userDefaults.iapRequiredProducts = iapProducts
                val subscriptions = iapProducts.subscription
                AppLogger.log("received subscriptions ${subscriptions?.size}")
                iapProducts
            }
            2 -> {
                // A positive value is the hold start time; 0 or a negative value leaves the stored
                // state untouched.
                if (task.result as Long > 0) {
                    AppLogger.setTag("IapManager")
                    AppLogger.log("user remote subscription status is hold since " + task.result as Long + ". show message")

                    val holdStartTime = task.result as Long
                    manager.store.userDefaults.subscriptionHoldStartTime = holdStartTime

                    manager.notifySubscriptionState()
                }
                Unit
            }
            else -> {
                // For example, 0 resets subscriptionHoldStartTime to 0 and notifies the manager,
                // while 5 or null only logs.
                val res = task.result as Long?
                if(res != null && res == 0L) {
                    AppLogger.setTag("IapManager")
                    AppLogger.log("subscription has expired, cancel hold notice.")

                    //BILLING EXPIRATION
                    manager.store.userDefaults.subscriptionHoldStartTime = 0

                    manager.notifySubscriptionState()
                } else {
                    AppLogger.setTag("IapManager")
                    AppLogger.log("user local subscription status is hold. show message")
                }
                Unit
            }
        }


    }


}
