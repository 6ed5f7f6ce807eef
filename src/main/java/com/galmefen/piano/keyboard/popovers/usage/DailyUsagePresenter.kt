/*
 * Shows the popover for when daily usage time is over. It first reports an analytics event
 * carrying the used time from the usage manager. It then builds a popover sized for tablet or
 * phone and wires its two buttons. The start-tasks button hands the activity and iapContext to the
 * usage manager to begin a purchase, and the home button opens the home activity.
 */
package com.galmefen.piano.keyboard.popovers.usage

import android.app.Activity
import com.app.piano.keyboard.analytics.events.AnalyticsEvent
import com.app.piano.keyboard.analytics.events.DailyUsageOverEvent
import com.app.piano.keyboard.analytics.events.EventOrigin
import com.app.piano.keyboard.ui.popover.PopoverContent
import com.galmefen.piano.keyboard.audio.isLargeDisplay
import com.galmefen.piano.keyboard.audio.isTabletDevice
import com.galmefen.piano.keyboard.audio.reportAnalyticsEvent
import com.galmefen.piano.keyboard.common.ActivityInitiator
import com.galmefen.piano.keyboard.common.PABaseActivity
import com.galmefen.piano.keyboard.popovers.Popover
import com.galmefen.piano.keyboard.usage.UsageManager
import w.a.a

class DailyUsagePresenter(val usageManager: UsageManager) {

    fun presentDailyUsageOverPopup(activity: Activity, iapContext: String) {
        a.d.a("Presenting DailyTimeOver popup.")

        reportAnalyticsEvent(
            AnalyticsEvent(
                EventOrigin(null),
                DailyUsageOverEvent(DailyUsageOverEvent.Data(usageManager.dailyUsage.getUsedTime()))
            )
        )

        // Either check is enough for the tablet layout, so a phone with a large display still gets
        // the tablet content.
        val isTablet = activity.isTabletDevice() || activity.isLargeDisplay()
        val popover = Popover(PopoverContent(isTablet), activity, null)

        // The home action does nothing when the activity is not a PABaseActivity, because the safe
        // cast yields null.
        popover.setActions(
            onStartTasksClick = {
                usageManager.startIapFromTaskEndPopup(activity, iapContext)
            },
            onHomeClick = {
                (activity as? PABaseActivity)?.startHomeActivity(ActivityInitiator.TASK_PLAYER)
            }
        )

        popover.show()
    }

}
