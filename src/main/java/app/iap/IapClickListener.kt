/*
 * Handles clicks for IapActivity, with the kind choosing the action. Kind 0 reports a cancelled
 * purchase and closes with RESULT_CANCELED. Kind 1 buys the product selected in the adapter. Any
 * other kind starts a restore of subscription purchases. The purchase path logs an iapSelect event
 * with the product's sku, currency and price, records the selection on the presenter, and then
 * launches billing through the manager's billing controller. The restore path disables the restore
 * button and shows the progress overlay before the background task runs; IapTask's other kind
 * hides the overlay and enables the button again.
 */
package app.iap

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import analytics.AnalyticsLogger
import analytics.AnalyticsEvent
import app.course.CourseLoadTask
import bolts.Task
import logging.AppLogger
import com.galmefen.iap.BillingType
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.iap.IapActivity

class IapClickListener(
    private val activity: IapActivity,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                activity.reportPurchaseCancel()
                activity.closeWithResult(Activity.RESULT_CANCELED)
            }
            1 -> {
                // The error below is logged when no product is selected, and also when there is no
                // presenter, because the inner let then yields null.
                activity.adapter?.getSelectedProductOrNull()?.let { productId ->
                    AppLogger.log(productId)
                    activity.presenter?.let {
                        it
                            .findProductDetails(productId)
                            ?.run {
                                with (it.analytics) {
                                    setItemDetails(
                                        itemId = this@run.sku,
                                        itemCurrencyCode = this@run.priceCurrencyCode,
                                        itemPrice = this@run.price
                                    )
                                    val selectEvent: AnalyticsEvent = AnalyticsEvent("iapSelect", 11)
                                    (selectEvent.params as AnalyticsEvent).putString("context", iapContext.name as String)
                                    (selectEvent.params as AnalyticsEvent).putPayload("iAP", payload)
                                    AnalyticsLogger.log(selectEvent)
                                }
                            }
                        it.selectedProductId = productId
                        it.iapManager.run {
                            AppLogger.log(productId)
                            billingController.launchBillingFlow(productId, activity)
                        }
                    }
                } ?: AppLogger.e("Error, can't make purchase. product id ins't associated wit this style item")

            }
            else -> {
                AppLogger.log("onRestoreButtonClicked")
                val textViewRestore = activity.binding.root.findViewById<TextView>(R.id.restore_purchase_button)
                val cover = activity.binding.root.findViewById<ConstraintLayout>(R.id.progress_overlay)

                // The button is disabled before the task starts, so repeated taps cannot start
                // another restore while this one runs.
                textViewRestore?.isEnabled = false
                cover?.let { app.util.ViewUtils.setVisibleOrGone(it, true) }
                activity.presenter?.iapManager?.let { iMan ->
                    Task.call(CourseLoadTask(5, iMan, BillingType.SUBS))
                }
            }
        }


    }
}
