/*
 * IapManager is the IAPStateListener handed to the IAPManager billing controller. It copies
 * product details, receipts and user data into CourseSession's user defaults, then passes each
 * callback on to the optional stateListener. Premium state joins forced premium, stored receipts,
 * the voucher flag and the referral flag, and is posted through isPremiumLive; hold state is
 * posted through iapStatusLive. showIapScreen opens IapActivity only when the user is not premium,
 * IAP is enabled, a style is configured with all its products available and the minimum interval
 * has passed. Run initialize before any billing callbacks are expected.
 */
package app.iap

import bolts.Task
import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import app.net.fetch
import app.course.CourseLoadTask
import com.galmefen.iap.BillingType
import com.galmefen.iap.IAPManager
import com.galmefen.iap.IAPProductDetails
import com.galmefen.iap.IAPReceipt
import com.galmefen.iap.IAPResult
import com.galmefen.iap.IAPStateListener
import com.galmefen.iap.IAPUser
import com.galmefen.iap.ResponseCode
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.iap.IapActivity
import app.iap.IapManager.IapStatus
import com.galmefen.piano.keyboard.iap.model.IapConfigParams
import com.galmefen.piano.keyboard.iap.model.IapStylesData
import com.galmefen.piano.keyboard.parse.ParseManager
import events.IapEventParams
import app.tasks.ContinuationHandler
import logging.AppLogger
import mapping.ResponseMapper
import session.CourseSession
import app.lottie.core.FetchOrValidateTask
import java.util.Date
import java.util.concurrent.TimeUnit

class IapManager(
    private val context: PAApp,
    val settings: GlobalSettings,
    val parseManager: ParseManager,
    val userDefaults: UserDefaults
) :
    IAPStateListener {

    /**
     * The HTTP client is taken from the app component once, at construction, and both fetch
     * methods use it.
     */
    private val appHolder = HttpHolder().also {
        it.http = PAApp.component.httpClientProvider.get()
    }
    val store = CourseSession(userDefaults)
    val billingController = IAPManager()
    /**
     * Its checkedStates flags are read and reset in onPurchasesUpdatedResponse to decide whether
     * INAPP still needs a CourseLoadTask.
     */
    val checkedBillingTypes = InitializerBuilder(store.billingTypes)

    var stateListener: IAPStateListener? = null
    /**
     * Lets a second initialize call destroy the existing controller connection before it creates a
     * new one.
     */
    private var controllerInitialized: Boolean = false
    /**
     * Only showIapScreen sets this; until then onAcknowledgeOnRemoteServer skips the
     * FetchOrValidateTask.
     */
    private var eventParams: IapEventParams? = null

    val isPremiumLive = MutableLiveData<Boolean>()
    val iapStatusLive = MutableLiveData<IapStatus>()
    var stylesData: IapStylesData? = null

    fun getIapStatus(): IapStatus {
        // The recover message wins over the hold flag: if both are true the result is
        // RECOVER_HOLD, not ACCOUNT_HOLD.
        return when {
            store.userDefaults.showSubscriptionHoldRecoverMessage -> IapStatus.RECOVER_HOLD
            store.userDefaults.subscriptionIsOnHold -> IapStatus.ACCOUNT_HOLD
            else -> IapStatus.NONE
        }
    }

    fun fetchIapStylesConfig(): Task<Any?> {
        // A missing path throws at once instead of returning a faulted Task, so callers must catch
        // it.
        val path = settings.iapStylesConfigurationPath
            ?: throw Exception("failed to get iapStylesConfigurationPath path from config")
        AppLogger.d(path)
        // The response passes through ResponseMapper and then IapCallback with index 0
        // (fetchIapIdentifiers uses 1). The onSuccess steps run only if the previous step
        // succeeded; a fetch failure flows through as the returned Task's error.
        return appHolder.http.fetch(path)
            .onSuccessTask(ResponseMapper(appHolder, 0))
            .onSuccess(IapCallback(this, 0))
    }

    fun fetchIapIdentifiers(): Task<Any?> {
        val path = settings.iapIdentifiersPath
            ?: throw Exception("failed to get iapIdentifiers path from config")
        AppLogger.d(path)
        return appHolder.http.fetch(path)
            .onSuccessTask(ResponseMapper(appHolder, 1))
            .onSuccess(IapCallback(this, 1))
    }

    /**
     * A null receipt list counts as no receipt, and so does an empty one.
     */
    val hasReceipt: Boolean get() = store.userDefaults.iapReceipts?.isNotEmpty() ?: false

    fun isPremium(): Boolean {
        // Any one source is enough. initialize and activateVoucher refresh the voucher and
        // referral flags from expiration dates.
        return parseManager.forcePremium || hasReceipt || userDefaults.voucherActive || userDefaults.referralActive
    }

    fun notifySubscriptionState() {
        // postValue hands the value to the main thread later, so this is safe to call from billing
        // callbacks on any thread. getIapStatus is evaluated again for the log.
        iapStatusLive.postValue(getIapStatus())
        AppLogger.d("notifySubscriptionState: postValue iapStatus=${getIapStatus()}")
    }

    fun notifyPurchaseState() {
        isPremiumLive.postValue(isPremium())
        AppLogger.d("notifyPurchaseState: postValue isSubscribed=${isPremium()}")
    }

    fun initialize(context: ContextWrapper, listener: IAPStateListener?) {
        AppLogger.d("initialize")
        // A repeat call destroys the old connection before it initializes the controller again
        // with this as listener.
        if (controllerInitialized) {
            billingController.destroy()
        } else {
            controllerInitialized = true
        }
        this.stateListener = listener
        billingController.initialize(context, this)
        activateVoucher(null)
        // Referral is active only while forcePremiumExpirationDate exists and lies after
        // settings.now(); without a date the flag is cleared.
        parseManager.forcePremiumExpirationDate?.let { expirationDate ->
            userDefaults.setReferralActive(
                null, expirationDate.after(settings.now())
            )
        } ?: userDefaults.setReferralActive(
            null, false
        )
        notifyPurchaseState()
    }

    fun showIapScreen(activity: Activity, iapContext: String, iapAction: IapConfigParams.IapAction): Boolean {
        AppLogger.d(iapAction.toString())
        if (isPremium()) {
            AppLogger.i("user is already subscribed, no need to show IAP screen")
            return false
        }

        if (settings.iapDisabled) {
            AppLogger.i("IAP is disabled, no need to show IAP screen")
            return false
        }

        // Takes the first style entry for this action. An entry whose items list is null or empty
        // counts as not found.
        val actionParams = settings.iapStylesParams?.firstOrNull {
            it.iapAction == iapAction
        }
        if (actionParams == null || actionParams.items.isNullOrEmpty()) {
            AppLogger.i("can't find IAP style for event $iapAction, won't show IAP screen")
            return false
        }
        val actionId = actionParams.id
        val templateId = actionParams.template
        val force = actionParams.forceShow
        val currentTime = System.currentTimeMillis()
        val lastShownIapPopupTime = userDefaults.lastShownIapPopupTime
        // Example: shown 90 000 ms ago gives 90 s; with a minimum of 120 the screen is blocked
        // unless forceShow is set. A stored time of 0 means never shown and skips the check.
        val secondsPassedFromLastShown =
            TimeUnit.MILLISECONDS.toSeconds(currentTime - lastShownIapPopupTime)
        val minIntervalBetweenIAPPopups = settings.minIntervalBetweenIAPPopups
        if (lastShownIapPopupTime > 0 && secondsPassedFromLastShown <= minIntervalBetweenIAPPopups && !force) {
            AppLogger.i("Time passed since last shown iap: $secondsPassedFromLastShown, less than minIntervalBetweenIAPPopups $minIntervalBetweenIAPPopups. won't show IAP screen")
            return false
        }

        val availableProducts = arrayListOf<IAPProductDetails>()
        // Each configured item is matched by sku against the products that
        // onProductDetailsResponse stored; items with no match are skipped.
        actionParams.items.forEach { item ->
            val match = store.userDefaults.iapAvailableProducts?.find { product ->
                product.sku == item.id
            }
            match?.let { availableProducts.add(it) }
        }

        // Only the counts are compared. With 3 configured items and 2 matches the call returns
        // false.
        var validStylesAvailable = actionParams.items.size == availableProducts.size
        AppLogger.d("required products: ${actionParams.items}")
        AppLogger.d("match list: $availableProducts")
        if (!validStylesAvailable) {
            AppLogger.i("styles isn't ready, available products don't match any IAP style!, won't show IAP screen [iapStylesParams: ${actionParams.items.size} availableProducts: ${availableProducts.size}]")
            return false
        }

        val actionObj = settings.iapStylesParams?.firstOrNull {
            it.iapAction == iapAction
        }

        val styleObj = actionObj?.let { params ->
            stylesData?.styles?.firstOrNull { it.id == params.style }
        }

        eventParams = IapEventParams().also { params ->
            val component = PAApp.component
            params.http = component.httpClientProvider.get()
            params.parseManager = component.parseManagerProvider.get()
            params.biCollector = component.biCollectorProvider.get()
            params.settings = component.globalSettingsProvider.get()
            params.userDefaults = component.userDefaultsProvider.get()
        }
        eventParams?.template = templateId.toString()
        eventParams?.action = iapAction.toString()

        if (styleObj == null) {
            AppLogger.i("can't find IAP event $iapAction in styles list, won't show IAP screen")
            return false
        }

        // START IAP ACTIVITY!
        activity.apply {
            // SINGLE_TOP reuses an IapActivity already at the top instead of stacking a second
            // one; the extras are what IapActivity receives.
            val intent = Intent(this, IapActivity::class.java).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            ).putExtra(
                "iapContext", iapContext
            ).putExtra(
                "iapAction", iapAction
            ).putExtra(
                "iapActionId", actionId
            ).putExtra(
                "iapTemplateId", templateId
            ).putExtra(
                "iapStyleObject", styleObj
            )
            startActivity(intent)
        }
        // The time is stored only after a launch, so refused calls do not restart the interval.
        userDefaults.lastShownIapPopupTime = System.currentTimeMillis()
        return true
    }

    fun extendPremium(days: Float, friendInvitationId: String?) {
        val nowMillis = settings.now().time
        // toLong truncates the days: 2.9 adds 2 days and 0.5 adds none.
        val offsetMillis = TimeUnit.DAYS.toMillis(days.toLong())
        val defaultExpirationMillis = nowMillis + offsetMillis

        // A friend invitation extends the forced premium date; every other extension uses
        // premiumExpirationDate.
        val currentDate = if (friendInvitationId != null) {
            parseManager.forcePremiumExpirationDate
        } else {
            parseManager.premiumExpirationDate
        }

        var newExpirationMillis = defaultExpirationMillis
        // A date still in the future is extended from itself: 5 days left plus 7 gives 12. An
        // expired or absent date gives now plus 7.
        currentDate?.takeIf { currentDate.after(Date(nowMillis)) }?.let {
            newExpirationMillis = it.time + offsetMillis
        }

        val newExpirationDate = Date(newExpirationMillis)

        if (friendInvitationId != null) {
            // Neither branch refreshes voucherActive or isPremiumLive; activateVoucher does that.
            parseManager.claimFriendInvitation(friendInvitationId, newExpirationDate)
        } else {
            parseManager.premiumExpirationDate = newExpirationDate
        }
    }

    fun activateVoucher(objectId: String?) {
        // The voucher is active only while premiumExpirationDate lies after now. A null objectId
        // keeps the stored voucherId.
        parseManager.premiumExpirationDate?.let { expirationDate ->
            userDefaults.setVoucherActive(
                objectId, expirationDate.after(settings.now())
            )
        } ?: userDefaults.setVoucherActive(
            objectId, false
        )

        objectId?.let {
            parseManager.voucherId = it
        }

        notifyPurchaseState()
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    //
    //  IAPStateListener
    //
    ///////////////////////////////////////////////////////////////////////////////////////////

    override fun onAcknowledgeOnRemoteServer(iapReceipt: IAPReceipt) {
        // The store acknowledgement is sent first. The background validation task runs only if
        // showIapScreen has set eventParams, and ContinuationHandler handles its result.
        billingController.acknowledgePurchaseOnStoreServer(iapReceipt)
        eventParams?.let { params ->
            Task.call(FetchOrValidateTask(params, iapReceipt, context, 2), Task.BACKGROUND_EXECUTOR)
                ?.continueWith(ContinuationHandler(iapReceipt, 4))
        }
    }

    override fun onRevokeSubscription(receipt: IAPReceipt) {

    }

    override fun onUserDataUpdatedResponse(result: IAPResult, user: IAPUser?) {
        AppLogger.d("result: $result user: $user")
        // User id and marketplace are stored only on OK with a non-null user; the listener is told
        // in every case.
        if (result.code == ResponseCode.OK && user != null) {
            AppLogger.d(user.toString())
            store.userDefaults.iapUserId = user.userId
            store.userDefaults.iapMarketplace = user.marketplace
        }
        stateListener?.onUserDataUpdatedResponse(result, user)
    }

    override fun onProductDetailsResponse(
        result: IAPResult,
        productDetailsList: List<IAPProductDetails>?
    ) {
        AppLogger.d("result: $result products: $productDetailsList")
        if (result.code == ResponseCode.OK) {
            productDetailsList?.let { availableProducts ->
                val matchList = arrayListOf<IAPProductDetails>()
                // matchList is shared across billing types and stored after each one, so it ends
                // with the matches of every type in store.billingTypes order. An empty
                // billingTypes, a non-OK result or a null list leaves the stored products
                // unchanged.
                store.billingTypes.forEach { billingType ->
                    val requiredProducts = store.productIdsFor(billingType)
                    requiredProducts?.let { ids ->
                        ids.forEach { id ->
                            val match = availableProducts.find {
                                it.sku == id
                            }
                            match?.let { matchList.add(it) }
                        }
                    }
                    AppLogger.d(matchList.toString())
                    store.userDefaults.iapAvailableProducts = matchList
                }
            }
        }
        stateListener?.onProductDetailsResponse(result, productDetailsList)
    }

    override fun onPurchasesUpdatedResponse(
        result: IAPResult,
        activeReceipts: List<IAPReceipt>?
    ) {
        AppLogger.d("result: $result active receipts: $activeReceipts")
        // On a non-OK result the listener is told, and stored receipts and premium state stay as
        // they were.
        if (result.code != ResponseCode.OK) {
            stateListener?.onPurchasesUpdatedResponse(result, activeReceipts)
            return
        }

        // Only receipts whose processResult is OK count; a null list counts as empty.
        val successfulReceipts =
            activeReceipts?.filter { it.processResult.code == ResponseCode.OK } ?: listOf()

        val isWentInHoldState = hasReceipt && successfulReceipts.isEmpty()
        val isReturningFromHoldState = !hasReceipt && successfulReceipts.isNotEmpty()
        val isStillOnHoldState = !hasReceipt && successfulReceipts.isEmpty()

        val isSubscriptionOnHold = store.userDefaults.subscriptionIsOnHold
        if (isWentInHoldState) { // user not isSubscribed
            (parseManager.userRemoteHoldStatus as Task<Any?>).onSuccess(IapCallback(this, 2))
        } else if (isReturningFromHoldState) { // user has isSubscribed
            if (isSubscriptionOnHold) {
                AppLogger.tag("IapManager")
                AppLogger.d("user has got out of hold status. show hold recover message")
                // The flag is set and posted, then the hold start time is cleared and posted
                // again, so observers get one update after each change.
                store.userDefaults.showSubscriptionHoldRecoverMessage = true// show wellcome back message
                notifySubscriptionState()
                store.userDefaults.subscriptionHoldStartTime = 0// delete hold status
                notifySubscriptionState()
            }
        } else if (isStillOnHoldState) {
            if (isSubscriptionOnHold) {
                (parseManager.userRemoteHoldStatus as Task<Any?>).onSuccess(IapCallback(this, 3))
            }
        }

        AppLogger.d(successfulReceipts.toString())
        // Stored only after the hold checks, which depend on the previous value through
        // hasReceipt.
        store.userDefaults.iapReceipts = successfulReceipts
        notifyPurchaseState()

        stateListener?.onPurchasesUpdatedResponse(result, activeReceipts)

        // If the user is still not premium, a CourseLoadTask is queued for INAPP unless its flag
        // is already set. In that case all flags are cleared, so the next update starts over.
        if (!isPremium()) {
            AppLogger.d("checkedBillingTypes $checkedBillingTypes")
            val nextBillingType =
                BillingType.INAPP
            if (checkedBillingTypes.checkedStates[nextBillingType]?.get() != true) {
                val task = CourseLoadTask(5, this, nextBillingType)
                Task.call(task)
            } else {
                checkedBillingTypes.checkedStates.forEach { (_, atomicBoolean) ->
                    atomicBoolean.set(false)
                }
            }
        }
    }

    override fun onLaunchBillingFlowResponse(result: IAPResult) {
        AppLogger.d("result: $result")
        stateListener?.onLaunchBillingFlowResponse(result)
    }

    override fun onBillingSetupCompleted() {
        AppLogger.d("onBillingSetupCompleted")
        // The SUBS CourseLoadTask is queued before the listener hears that setup completed.
        val task = CourseLoadTask(5, this, BillingType.SUBS)
        Task.call(task)
        stateListener?.onBillingSetupCompleted()
    }

    override fun onBillingSetupFailed(result: IAPResult) {
        AppLogger.e("result: $result")
        stateListener?.onBillingSetupFailed(result)
    }

    override fun onBillingServiceDisconnected() {
        AppLogger.e("onBillingServiceDisconnected")
        stateListener?.onBillingServiceDisconnected()
    }

    /**
     * The store subscription's hold state shown to the user: none, on hold (payment failed), or
     * back from a hold (the welcome-back message is due).
     */
    enum class IapStatus {
        NONE,
        ACCOUNT_HOLD,
        RECOVER_HOLD
    }

}
