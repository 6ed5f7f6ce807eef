/*
 * Tracks how many seconds a non-premium user spends per day when the usage method is TIME, and
 * decides when to lock usage or show new-day and timeout prompts. The running daily total and its
 * date live in parseManager, while per-category counters and the last reset date, time zone and
 * user id live in userDefaults. Lock, reset and countdown checks compare those stored day strings
 * with settings.now(). Clock sync listeners are kept in a list that BiReportManager references
 * only weakly, so this class also keeps a strong reference to it.
 */
package com.galmefen.piano.keyboard.usage

import analytics.BiEventCollector
import android.app.Activity
import app.clock.ClockSyncListener
import com.callavex.bi.BiReportManager
import com.galmefen.piano.keyboard.bi.BIManager
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragmentVC.Categories
import com.galmefen.piano.keyboard.iap.model.IapConfigParams
import com.galmefen.piano.keyboard.parse.ParseManager
import analytics.AnalyticsEvent
import app.iap.IapManager
import logging.AppLogger
import analytics.AnalyticsLogger
import utils.DateUtils
import java.lang.ref.WeakReference
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

/**
 * Reset info in userDefaults is stamped with parseManager.userId, and the lock and countdown
 * checks use it only when that id matches the current user.
 */
class UsageManager(private val settings: GlobalSettings,
                   private val userDefaults: UserDefaults,
                   private val parseManager: ParseManager,
                   private val iapManager: IapManager,
                   private val biManager: BiEventCollector) {

    /**
     * Loaded once at construction; every change is written back whole to
     * userDefaults.dailyUsageByCategory, so the two stay equal.
     */
    private val dailyCountersEdit: MutableMap<Categories, Usage> = userDefaults.dailyUsageByCategory.toMutableMap()

    /** The clock sync listener list made here, held strongly: the report manager holds it only weakly. */
    private var clockSyncListeners: ArrayList<ClockSyncListener>? = null


    /**
     * @return whether usage should be locked or not
     */
    val shouldLockUsage: Boolean get() {
        // check whether the user should be locked
        val isDailyLimitOver = dailyUsageTime > settings.dailyAccessTime
        val isPremium = iapManager.isPremium()
        // Stays null unless a reset date was saved for the current user and the calendar is
        // Gregorian.
        var lastResetDate: ZonedDateTime? = null

        // read the last reset date from local prefs
        val resetDateStr = userDefaults.lastUsageResetDate
        if (resetDateStr != null && userDefaults.lastUsageResetUserId == parseManager.userId) {
            val resetCal = Calendar.getInstance()
            val currentDate = DateUtils.parseDate(Date(), resetDateStr, DATE_FORMAT)
            // If the stored string cannot be parsed, resetCal keeps the current time.
            currentDate?.let { date -> resetCal.time = date }
            // use the time zone we reset the count in
            val resetDeviceTimeZoneId = userDefaults.lastUsageResetTimeZoneId ?: deviceTimeZoneId
            resetCal.timeZone = TimeZone.getTimeZone(resetDeviceTimeZoneId)
            val gregorianCalendar = resetCal as? GregorianCalendar
            if (gregorianCalendar != null) {
                lastResetDate = gregorianCalendar.toZonedDateTime()
            }
        }

        val currentDate = (currentTimeCal as GregorianCalendar).toZonedDateTime()
        // True only when the last reset falls on a later day than now, e.g. a reset on day 40 with
        // now on day 39 of the same year.
        val isNewDate = userDefaults.lastUsageResetUserId == parseManager.userId && lastResetDate != null &&
                (lastResetDate.year > currentDate.year || (lastResetDate.year == currentDate.year && lastResetDate.dayOfYear > currentDate.dayOfYear))
        // Example: with a limit of 600 and a total of 700 dated today, isNewDay is false, so the
        // user is locked. If the total is dated yesterday, isNewDay is true and no lock applies
        // until a reset.
        return if (isTimeUsageMethod) !isPremium && (isDailyLimitOver && !isNewDay || (!isDailyLimitOver && isNewDate)) else false
    }

    /**
     * Example: with a threshold of 300 and 200 seconds left until the next daily time, this is
     * true only while shouldLockUsage also holds.
     */
    val willUnlockSoon get() = getSecondsUntilNewDailyTime() < settings.dailyAccessLockSoonThreshold && shouldLockUsage

    /**
     * Uses settings.now() rather than the device clock and keeps day precision only.
     */
    private val currentServerDateString get() = DateUtils.formatDate(DATE_FORMAT, settings.now())

    private val currentTimeCal get() = Calendar.getInstance().apply { time = settings.now() }

    private val deviceTimeZoneId get() = TimeZone.getDefault().id

    /**
     * A null remote date becomes an empty string.
     */
    private val currentUsage get() = Usage(dailyUsageTime, dailyUsageDate ?: "")

    private val dailyUsageDate get() = parseManager.dailyUsageDate

    private val dailyUsageTime get() = parseManager.dailyUsageTime ?: 0

    /**
     * True when the remote usage date is before today, or when no reset was ever saved; otherwise
     * false.
     */
    private val shouldResetDailyUsage: Boolean get() {
        val neverReset = userDefaults.lastUsageResetDate == null
        if (!isNewDay) {
            AppLogger.logger.debug("shouldResetDailyUsage: is new day: $neverReset")
            if (!neverReset) return false
        }
        return true
    }

    /**
     * False when there is no remote date. An unparseable date falls back to now and so also gives
     * false. Example: now on day 1 of year N+1 against day 365 of year N gives true through the
     * year check.
     */
    private val isNewDay get() = dailyUsageDate?.let {
        val compareCal = Calendar.getInstance().apply { time = DateUtils.parseDate(Date(), it, DATE_FORMAT) ?: Date() }
        val currentCal = currentTimeCal

        currentCal[Calendar.YEAR] > compareCal[Calendar.YEAR] ||
                (currentCal[Calendar.YEAR] == compareCal[Calendar.YEAR] &&
                        currentCal[Calendar.DAY_OF_YEAR] > compareCal[Calendar.DAY_OF_YEAR])
    } ?: false

    /**
     * Clears the remote total first, then saves today's date, the device zone and the user id as
     * reset info, and finally persists an empty category map.
     */
    private fun resetDailyUsage() {
        AppLogger.logger.debug("reset daily usage")
        parseManager.resetDailyUsage()
        userDefaults.saveDailyUsageResetInfo(date = DateUtils.formatDate(DATE_FORMAT, settings.now()),
            timeZoneId = deviceTimeZoneId, userId = parseManager.userId)
        dailyCountersEdit.clear()
        userDefaults.dailyUsageByCategory = dailyCountersEdit
    }

    /**
     * Example: 120 stored seconds plus 30 gives Usage(150, date). The write is skipped when the
     * in-memory value already compares at or above that under Usage's own ordering.
     */
    private fun updateLocalUsageByCategory(usageInSeconds: Int, date: String, category: Categories) {
        val usageToAdd = Usage(usageInSeconds + (userDefaults.dailyUsageByCategory[category]?.time ?: 0), date)
        if (dailyCountersEdit[category] != null && dailyCountersEdit[category]!! >= usageToAdd) return
        dailyCountersEdit[category] = usageToAdd
        userDefaults.dailyUsageByCategory = dailyCountersEdit
        AppLogger.logger.debug("updated local usage counter to ${userDefaults.dailyUsageByCategory}")
    }

    private fun updateRemoteTotal(usage: Usage) {
        parseManager.updateDailyUsage(usage)
    }

    /**
     * Returns the whole daily allowance in whole minutes without subtracting usage, so 900 seconds
     * gives 15 and 90 gives 1.
     */
    fun getMinutesUntilLockTime(): Int {
        return settings.dailyAccessTime / 60
    }

    /**
     * Prefers the remote usage date, then the current user's last reset date. With neither, the
     * result is 0.
     */
    fun getSecondsUntilNewDailyTime(): Int {
        val dateStr = when {
            !dailyUsageDate.isNullOrEmpty() -> dailyUsageDate
            userDefaults.lastUsageResetUserId == parseManager.userId -> userDefaults.lastUsageResetDate
            else -> null
        }
        // the next daily time starts one day after the usage date
        val startDate = dateStr?.let { DateUtils.parseDate(Date(), it, DATE_FORMAT) }?.toInstant()
            ?.atZone(ZoneId.of(deviceTimeZoneId))?.toLocalDateTime()?.plusDays(1)
        val endDate = settings.now().toInstant().atZone(ZoneId.of(deviceTimeZoneId)).toLocalDateTime() ?: return 0
        // Negative once that start has passed, e.g. when the stored date is more than a day old.
        return if (startDate != null) ChronoUnit.SECONDS.between(endDate, startDate).toInt() else 0
    }

    /**
     * Reading this property has a side effect: any read that returns true records today as the
     * shown date, so later reads that day return false.
     */
    val shouldShowNewDailyTimePopup: Boolean get() {
        if (!iapManager.isPremium() && isTimeUsageMethod && userDefaults.launchCount >= 2 && dailyUsageTime <= 0) {
            if (userDefaults.newDayPopupLastShownDate.isNotEmpty()) {
                val lastShownCal = Calendar.getInstance().apply { time = DateUtils.parseDate(Date(), userDefaults.newDayPopupLastShownDate, DATE_FORMAT) ?: Date() }
                val currentCal = currentTimeCal
                // Both parts must hold to suppress the popup. Example: last shown on day 360 of
                // year N and now day 5 of year N+1, the year check fails, so the popup is shown.
                if (currentCal[Calendar.DAY_OF_YEAR] <= lastShownCal[Calendar.DAY_OF_YEAR] && currentCal[Calendar.YEAR] <= lastShownCal[Calendar.YEAR]) {
                    return false
                }
            }
            currentServerDateString?.let { userDefaults.newDayPopupLastShownDate = it }
            return true
        }
        return false
    }

    /**
     * increase the daily usage by some value.
     * a convenience method for performing:
     * 1. getting the current daily usage.
     * 2. get new daily usage by adding the desired value.
     * 3. set the new daily usage.
     *
     * @param usageInSeconds how much to add
     */
    fun increaseDailyUsageBy(usageInSeconds: Int, category: Categories) {
        // performing the get -> add -> set of daily usage.
        if (isTimeUsageMethod) {
            // Any exception, including a missing server date, is logged and leaves both totals
            // unchanged.
            try {
                val localDateStr = currentServerDateString
                        ?: throw Exception("Could not get server local time. cannot increase usage.")
                val usageToSet = Usage(currentUsage.time + usageInSeconds, localDateStr)
                // currentUsage reads parseManager again on each access. The update runs only when
                // Usage's ordering puts the new value above the current one.
                if (currentUsage < usageToSet) {
                    AppLogger.logger.debug("increasing daily usage by $usageInSeconds for category $category")
                    // The remote total is updated before the local category counter.
                    updateRemoteTotal(usageToSet)
                    updateLocalUsageByCategory(usageInSeconds, localDateStr, category)
                }
            } catch (ex: Exception) {
                AppLogger.logger.error(ex)
            }
        }
    }

    /**
     * Gates locking, increments, resets, popups and listener registration.
     */
    val isTimeUsageMethod get() = settings.nonPremiumUsageMethod == UsageMethod.TIME

    /**
     * register a listener for the clock sync completed result.
     *
     * @param listener the listener to receive the results when the clock sync is complete.
     */
    fun registerClockSyncObserver(listener: ClockSyncListener) {
        // When the method is not TIME, no listener is registered.
        if (!isTimeUsageMethod) {
            return
        }
        val biReportManager = BiReportManager.instance
        // The listener list is held weakly there, so a list created here is also kept strongly here.
        if (biReportManager.timeSyncListeners.get() == null) {
            // Also stored in clockSyncListeners so that the weak reference cannot be cleared while
            // this manager lives.
            val listeners = ArrayList<ClockSyncListener>()
            clockSyncListeners = listeners
            biReportManager.timeSyncListeners = WeakReference(listeners)
        }
        // Registered on every resume and removed once at destroy, so a listener is added once.
        biReportManager.timeSyncListeners.get()!!.let { if (listener !in it) it.add(listener) }
    }

    /**
     * unregister the clock-sync completed result listener
     *
     * @param listener the listener object to remove from the listener list
     */
    fun removeClockSyncObserver(listener: ClockSyncListener) {
        // Uses the same gate as registration.
        if (!isTimeUsageMethod) {
            return
        }
        val biReportManager = BiReportManager.instance
        // The weakly held list may already have been collected, in which case there is nothing to
        // remove.
        if (biReportManager.timeSyncListeners.get() != null) {
            biReportManager.timeSyncListeners.get()?.remove(listener)
        }
    }

    fun reportNewDayPopover() {
        // The daily allowance in seconds is sent nested under "timeBased", with a null "context".
        val payload = AnalyticsEvent(9).putInt("dailyAccessTime", settings.dailyAccessTime)
        val event: AnalyticsEvent = AnalyticsEvent("timeBasedNewDay", 7)
        (event.params as AnalyticsEvent).putString("context", null)
        (event.params as AnalyticsEvent).putPayload("timeBased", payload)
        AnalyticsLogger.report(event)
    }

    fun reportTimeOutPopover() {
        // Built the same way as reportNewDayPopover, with only the event name and its number
        // changed.
        val payload = AnalyticsEvent(9).putInt("dailyAccessTime", settings.dailyAccessTime)
        val event: AnalyticsEvent = AnalyticsEvent("timeBasedTimeout", 8)
        (event.params as AnalyticsEvent).putString("context", null)
        (event.params as AnalyticsEvent).putPayload("timeBased", payload)
        AnalyticsLogger.report(event)
    }

    fun resetDailyUsageIfNeeded() {
        // Should run before usage is increased on a new day so that yesterday's total is cleared
        // first.
        if (isTimeUsageMethod && shouldResetDailyUsage) {
            resetDailyUsage()
        }
    }

    /**
     * Returns a deferred action, so the IAP screen opens only when the lambda is invoked.
     */
    fun startIapFromLockScreen(activity: Activity): () -> Unit = {
        iapManager.showIapScreen(activity, BIManager.IapContext.USAGE_LOCK_SCREEN.value, IapConfigParams.IapAction.IAP_TIME_LOCK)
    }

    fun startIapFromNewDayPopup(activity: Activity): () -> Unit = {
        iapManager.showIapScreen(activity, BIManager.IapContext.USAGE_NEW_DAY.value, IapConfigParams.IapAction.IAP_TIME_LOCK)
    }

    /**
     * The task id is passed in the slot the other two helpers use for the BI context value.
     */
    fun startIapFromTaskEndPopup(activity: Activity, taskId: String): () -> Unit = {
        iapManager.showIapScreen(activity, taskId, IapConfigParams.IapAction.IAP_TIME_LOCK)
    }

    companion object {
        /**
         * Every stored and compared date string uses this day-month-year form, so time of day is
         * dropped.
         */
        const val DATE_FORMAT = "dd-MM-yyyy"
    }
}
