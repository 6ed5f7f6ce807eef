/*
 * Base fragment that connects each screen to a usage-lock controller, to activity-scoped IAP and
 * login view models, and to a new-day popover shown after the lock screen is removed. At
 * construction the controller gets its usage manager and popup presenter from PAApp.component, and
 * a clock-sync observer joins the fragment lifecycle. The init block then fetches the view-model
 * factory, so the component must exist before any subclass is constructed. enableUsageLockScreen
 * stores the lock and unlock callbacks that onLockStatusChanged later triggers through
 * runUnlockAction. The observe methods need an attached activity and a created view, because they
 * register observers on viewLifecycleOwner.
 */
package com.galmefen.piano.keyboard.common

import com.galmefen.piano.keyboard.PAApp

import android.graphics.Bitmap
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.util.ViewUtils
import app.iap.IapManager
import com.galmefen.piano.keyboard.iap.IapViewModel
import com.galmefen.piano.keyboard.login.LoginViewModel
import com.galmefen.piano.keyboard.usage.UsageLockScreenFragment
import app.core.DisplayUtils
import logging.AppLogger
import newday.NewDayPopoverModel
import app.popover.PopoverDialog
import app.dispatch.UsageLockController
import app.dispatch.ClockSyncLifecycleObserver
import app.dispatch.ActionCallback
import app.dispatch.UsageLockScreenInvoker
import app.factory.MapBackedFactory

abstract class PABaseFragment(layout: Int) : Fragment(layout) {

    // the lock controller takes its dependencies from the app component and follows this fragment's lifecycle
    private val lockScreenController: UsageLockController = UsageLockController().also { controller ->
        val component = PAApp.component
        controller.usageManager = component.usageManagerProvider.get()
        controller.popupPresenter = component.popupPresenterProvider.get()
        // the IAP manager is resolved as well
        component.iapManagerProvider.get()
        lifecycle.addObserver(ClockSyncLifecycleObserver(controller, lifecycle))
    }

    internal lateinit var viewModelFactory: MapBackedFactory
    /**
     * Set only inside observeIapViewModel; reading it before that call throws
     * UninitializedPropertyAccessException, as does loginViewModel before observeLoginViewModel.
     */
    private lateinit var iapViewModel: IapViewModel
    private lateinit var loginViewModel: LoginViewModel

    init {
        viewModelFactory = PAApp.component.viewModelFactoryProvider.get()
    }

    /**
     * Created on first access and then kept, so lockScreen returns the same fragment instance on
     * every call.
     */
    private val lockScreenFragment by lazy { UsageLockScreenFragment() }

    fun lockScreen() = lockScreenFragment

    open fun enableUsageLockScreen(@IdRes containerId: Int, fragment: Fragment) {
        // shows the lock screen inside the given container
        val lockCallback = UsageLockScreenInvoker(this, containerId, fragment)
        val unlockCallback = ActionCallback(0, this, fragment)
        // A second call replaces the stored callbacks and argument, and runUnlockAction(null) is
        // invoked right away with no extra callback.
        lockScreenController.apply {
            this.lockScreenAction = lockCallback
            this.unlockAction = unlockCallback
            this.actionArg = containerId
            runUnlockAction(null)
        }
    }

    open fun removeLockScreenFromView(parent: Fragment, lockFragment: Fragment) {
        AppLogger.debug("removeLockScreenFromView: [parent]: $parent [lockFragment]: $lockFragment")

        // The transaction runs on the parent's child manager, so lockFragment must have been added
        // there; the fade pairs cover enter, exit, pop-enter and pop-exit.
        val transaction = parent.childFragmentManager.beginTransaction()
        try {
            transaction.setCustomAnimations(
                android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.fade_out)
            transaction.remove(lockFragment)
            transaction.commit()
        } catch (e: Exception) {
            AppLogger.logException(e)
        }

        // When the fragment is detached, activity is null, and neither the daily reset nor the
        // popover happens.
        activity?.let { activity ->
            lockScreenController.usageManager.resetDailyUsageIfNeeded()
            val popupPresenter = lockScreenController.popupPresenter
            // shows the new daily time popover when it is due
            if (popupPresenter.usageHelper.value.shouldShowNewDailyTimePopup) {
                AppLogger.debug("presenting New Day popover.")
                val usageManager = popupPresenter.usageHelper.value
                usageManager.reportNewDayPopover()
                val dialog = PopoverDialog(
                    NewDayPopoverModel(usageManager,
                        DisplayUtils.isTablet(activity) || DisplayUtils.isLargeScreen(activity)),
                    activity, null)
                // startIapFromNewDayPopup is called here, while the dialog is being configured,
                // and its result is what the dialog receives as onMonetize.
                dialog.configure(onMonetize = usageManager.startIapFromNewDayPopup(activity))
                dialog.show()
            }
        }
    }

    open fun handleError(message: String) {
        AppLogger.error(message)
    }

    /**
     * Observes the changes/updates of [IapViewModel] for to the provided
     * [doOnSubscriptionChange].
     */
    open fun observeIapViewModel(doOnSubscriptionChange: (Boolean) -> Unit,
                                 doOnSubscriptionStatusChange: ((IapManager.IapStatus) -> Unit)? = null) {
        // let returns the Unit of the last observe call, which is never null, so the throwing
        // branch runs only when activity is null.
        activity?.let { fragmentActivity ->
            val iapViewModel = ViewModelProvider(fragmentActivity, viewModelFactory)[IapViewModel::class]

            this.iapViewModel = iapViewModel

            // pushes the current subscription state before observing it
            val iapManager = iapViewModel.iapManager
            val isPremium = iapManager.isPremium()
            val subscribedLiveData = iapManager.isPremiumLive
            // Writing only when the values differ avoids an emission to observers when nothing
            // changed; setValue must run on the main thread.
            if (subscribedLiveData.value != isPremium) {
                AppLogger.debug("refreshing: isSubscribed=$isPremium")
                subscribedLiveData.value = isPremium
            }

            iapViewModel.statusLiveData.observe(viewLifecycleOwner, doOnSubscriptionChange::invoke)

            val statusManager = this.iapViewModel.iapManager
            val subscriptionStatus = statusManager.getIapStatus()
            val iapStatusLiveData = statusManager.iapStatusLive
            if (iapStatusLiveData.value != subscriptionStatus) {
                AppLogger.debug("refreshing: iapStatus=$subscriptionStatus")
                iapStatusLiveData.value = subscriptionStatus
            }

            // Product updates go to the optional second callback; when it is null nothing is
            // invoked, but the observer is still registered.
            this.iapViewModel.productsLiveData.observe(viewLifecycleOwner) {
                doOnSubscriptionStatusChange?.invoke(it)
            }

        } ?: kotlin.run {
            throw Exception("Invalid Activity")
        }
    }

    /**
     * Observes the changes/updates of [LoginViewModel] for to the provided
     * [doOnLoginStatusChange].
     */
    open fun observeLoginViewModel(doOnLoginStatusChange: (Boolean) -> Unit) {
        activity?.let { fragmentActivity ->
            val loginViewModel = ViewModelProvider(fragmentActivity, viewModelFactory)[LoginViewModel::class]

            this.loginViewModel = loginViewModel

            val parseManager = loginViewModel.parseManager
            // The current sign-in status is posted before the observer below is registered.
            parseManager.postSignInStatus()

            loginViewModel.resultLiveData.observe(viewLifecycleOwner) {
                doOnLoginStatusChange.invoke(it)
            }

        } ?: kotlin.run {
            throw Exception("Invalid Activity")
        }
    }

    open fun onLockStatusChanged(unlockedAction: ((Int) -> Unit)? = null) {
        lockScreenController.runUnlockAction(unlockedAction)
    }

    open fun screenshot(): Bitmap? {
        // Returns null when the fragment has no view, for example before onCreateView or after
        // onDestroyView.
        return view?.let {
            val viewBitmap = ViewUtils.screenshot(it)
            viewBitmap
        }
    }

}
