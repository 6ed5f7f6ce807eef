/*
 * Supplies the lock screen's countdown fields, text resources and purchase action, each read live
 * from the injected usage manager. Reading willUnlockSoon also records it, which lets
 * shouldUpdateTexts flag the first switch to the soon texts.
 */
package com.galmefen.piano.keyboard.usage

import android.app.Activity
import androidx.annotation.StringRes
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.R
import app.iap.IapManager

class UsageLockScreenFragmentVC {

    internal lateinit var usageManager: UsageManager
    internal lateinit var iapManager: IapManager

    private var soonTextsSelected = false

    init {
        // Dagger member injection from the application component
        val component = PAApp.component
        // Both managers are set here, before any getter runs, because reading an unset lateinit
        // field throws.
        UsageLockScreenFragmentVC_MembersInjector.injectUsageManager(this, component.usageManagerProvider.get())
        UsageLockScreenFragmentVC_MembersInjector.injectIapManager(this, component.iapManagerProvider.get())
    }

    fun showIap(activity: Activity?) {
        // startIapFromLockScreen returns a function, which is invoked at once; a null activity
        // does nothing.
        activity?.let { usageManager.startIapFromLockScreen(it)() }
    }

    /**
     * With 3725 seconds left, this gives 01, minutes give 62 % 60 = 02 and seconds give 05; hours
     * are not wrapped, so 100 hours shows 100.
     */
    val timeHoursUntilUnlock: String get() = "%02d".format(secondsLeftToUnlock / 3600)
    val timerMinutesUntilUnlock: String get() = "%02d".format(secondsLeftToUnlock / 60 % 60)
    val timerSecondsUntilUnlock: String get() = "%02d".format(secondsLeftToUnlock % 60)

    @get:StringRes val positiveButtonText: Int get() =
        if (!willUnlockSoon) R.string.iap_try_it_for_free
        else R.string.iap_try_it

    @get:StringRes val titleText: Int get() =
        if (!willUnlockSoon) R.string.iap_start_free_trial
        else R.string.iap_try_in_pro

    @get:StringRes val descriptionText: Int get() =
        if (!willUnlockSoon) R.string.iap_soon_unlock_description
        else R.string.iap_soon_unlock_description_soon

    val secondsLeftToUnlock: Long get() = usageManager.getSecondsUntilNewDailyTime().toLong()

    /**
     * Short-circuits once the soon texts are selected, so it is true only on that first
     * transition.
     */
    val shouldUpdateTexts: Boolean get() = !soonTextsSelected && willUnlockSoon

    // Remembers which text set was last chosen so the views can be rebound once unlock becomes soon
    private val willUnlockSoon: Boolean get() =
        usageManager.willUnlockSoon.also { soonTextsSelected = it }
}
