package session

import com.galmefen.iap.BillingType
import com.galmefen.piano.keyboard.config.UserDefaults

/**
 * IapManager's store: the user defaults that keep the IAP state (required and available products,
 * receipts, hold), and the product ids the fetched IAP identifiers require for each billing type.
 */
class CourseSession(val userDefaults: UserDefaults) {

    /** The billing types the IAP identifiers list products for, subscriptions first. */
    val billingTypes: Array<BillingType> = arrayOf(BillingType.SUBS, BillingType.INAPP, BillingType.CONSUMABLE)

    /** The required product ids of one billing type; null when the identifiers give no list. */
    fun productIdsFor(billingType: BillingType): List<String>? {
        val products = userDefaults.iapRequiredProducts
        return when (billingType) {
            BillingType.SUBS -> products.subscription
            BillingType.INAPP -> products.oneTime
            BillingType.CONSUMABLE -> products.rewarded
        }
    }
}
