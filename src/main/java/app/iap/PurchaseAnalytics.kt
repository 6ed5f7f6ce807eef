/*
 * Builds the analytics context and payload for one IAP screen. The constructor sets every payload
 * key and leaves the item and voucher fields null. setItemDetails later overwrites the three item
 * fields once a product is chosen, and IapClickListener attaches this payload to its iapSelect
 * event.
 */
package app.iap

import analytics.AppContextHolder
import analytics.AnalyticsEvent
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.iap.model.IapConfigParams
import com.galmefen.piano.keyboard.iap.model.IapStylesData

class PurchaseAnalytics (context: String, iapAction: IapConfigParams.IapAction, iapActionId: String, template: Int, style: IapStylesData.Style) {

    val appsFlyerReporter: AppContextHolder = PAApp.component.appContextHolderProvider.get()
    val iapContext: AnalyticsEvent = AnalyticsEvent(context, 9)
    val payload: AnalyticsEvent

    init {
        payload = AnalyticsEvent(1)
        payload.apply {
            putString("itemCurrencyCode", null)
            putString("itemId", null)
            putFloat("itemPrice", null)
            putString("originAction", iapAction.action)
            putString("originId", iapActionId)
            putString("pageStyle", style.id)
            putInt("pageTemplate", template)
            putString("voucherId", null)
        }
    }

    fun setItemDetails(itemId: String?, itemCurrencyCode: String?, itemPrice: String?) {
        payload.apply {
            putString("itemId", itemId)
            putString("itemCurrencyCode", itemCurrencyCode)
            putFloat(
                "itemPrice",
                itemPrice?.toFloatOrNull()
            )
        }
    }


}
