package utils

import analytics.AnalyticsEvent
import analytics.AnalyticsLogger
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** Shows fragment in the activity's container, in place of what it held. */
fun replaceFragment(activity: FragmentActivity, fragment: Fragment, containerId: Int) {
    activity.supportFragmentManager.beginTransaction()
        .replace(containerId, fragment, fragment.javaClass.name)
        .commit()
}

/** Sends a BI event. */
fun sendEvent(event: AnalyticsEvent) {
    AnalyticsLogger.report(event)
}
