/*
 * Holds a user's per-account record in the Parse class UserState: unlock progress, daily usage,
 * campaign attribution fields and a receipt flag. Daily usage comes in from a Usage value through
 * updateDailyUsage, or is blanked by resetDailyUsage. Campaign data moves both ways between this
 * object and the campaignParams of a BiEventCollector. storeGeneralCampaignDataToUser copies from
 * BI into the Parse fields and saves; storeGeneralCampaignDataToBI copies back and asks the
 * collector to persist. When a background save in these paths fails, it falls back to
 * saveEventually, and every setter skips null, so a missing source value leaves the stored field
 * unchanged.
 */
package com.galmefen.piano.keyboard.parse.user.userState

import util.dateOrDefault
import util.formatDate
import bolts.Task
import com.galmefen.piano.keyboard.parse.saveInBackgroundOrEventually
import logging.AppLogger
import com.parse.ParseClassName
import com.parse.ParseObject
import com.parse.ParseUser
import com.galmefen.piano.keyboard.usage.Usage
import analytics.BiEventCollector
import analytics.AnalyticsEvent
import analytics.AnalyticsLogger
import java.util.Date

@ParseClassName("UserState")
class UserState : ParseObject {

    // Falls back to saveEventually() when the background save failed.
    private fun onDailyUsageSaved(task: Task<Void?>) {
        // A faulted task means the background save failed; saveEventually queues the same pending
        // changes for a later attempt instead of dropping them.
        if (task.isFaulted) {
            AppLogger.logger.debug("updateDailyUsage: ${task.error} fallback to saveEventually().")
            saveEventually()
        }
        // This line runs on success and on failure alike, and it logs the values held locally, not
        // a confirmed server state.
        AppLogger.logger.debug("updated remote total daily usage to: date=$dailyUsageDate time=$dailyUsageTime")
    }

    /**
     * Uses the same fallback as onDailyUsageSaved, for the campaign save, but without the usage
     * log line.
     */
    private fun onCampaignDataSaved(task: Task<Void?>) {
        if (task.isFaulted) {
            AppLogger.logger.debug("storeGeneralCampaignDataToUser: ${task.error} fallback to saveEventually().")
            saveEventually()
        }
    }

    /**
     * Writes an empty date and a zero time and saves them.
     */
    fun resetDailyUsage() {
        // The setters ignore null, so an empty string and zero are written instead, since null
        // could not clear these fields.
        dailyUsageDate = ""
        dailyUsageTime = 0
        saveInBackgroundOrEventually(this)
    }

    fun updateDailyUsage(usage: Usage) {
        // Both fields are set before the save starts, so one save carries them together; the
        // outcome is handled in onDailyUsageSaved.
        dailyUsageTime = usage.time
        dailyUsageDate = usage.date
        saveInBackground()
                .continueWith { onDailyUsageSaved(it) }
    }

    fun storeGeneralCampaignDataToBI(biManager: BiEventCollector) {
        AppLogger.logger.info("store campaign data from user to BI")
        // Inside run, the collector's campaignParams is the receiver, so putString and putDate go
        // to it; orEmpty turns null strings into empty ones.
        biManager.campaignParams.run {
            putString("medium", campaignMediumKey.orEmpty())
            putString("source", campaignSourceKey.orEmpty())
            putString("id", campaignIdKey.orEmpty())
            putString("name", campaignNameKey.orEmpty())
            // A null stored date passes null to putDate instead of a fallback. A present string is
            // turned into a Date by dateOrDefault, using the collector's dateFormatPattern, with
            // Date() as the first argument.
            putDate("adClickDate", campaignAdClickDateKey?.let {
                dateOrDefault(Date(), it, biManager.dateFormatPattern)
            })
            putDate("downloadDate", campaignAdDownloadDateKey?.let {
                dateOrDefault(Date(), it, biManager.dateFormatPattern)
            })
            putString("adGroup", campaignAdGroupKey.orEmpty())
            putString("adGroupId", campaignAdGroupIdKey.orEmpty())
            putString("adId", campaignAdIdKey.orEmpty())
            putString("keyword", campaignKeywordKey.orEmpty())
        }
        // Called after all the puts, so the collector persists the complete set of values.
        biManager.saveCampaignParams()
    }

    fun storeGeneralCampaignDataToUser(biManager: BiEventCollector) {
        AppLogger.logger.info("store campaign data from BI to user")
        biManager.campaignParams.run {
            // A key that BI returns as null leaves the stored column as it was, because the
            // setters skip null.
            campaignMediumKey = getString("medium")
            campaignSourceKey = getString("source")
            campaignIdKey = getString("id")
            campaignNameKey = getString("name")
            // BI keeps the dates as text in its dateFormatPattern, the pattern that
            // storeGeneralCampaignDataToBI uses to parse them back.
            campaignAdClickDateKey = getDate("adClickDate")
            campaignAdDownloadDateKey = getDate("downloadDate")
            campaignAdGroupKey = getString("adGroup")
            campaignAdGroupIdKey = getString("adGroupId")
            campaignAdIdKey = getString("adId")
            campaignKeywordKey = getString("keyword")
        }
        // The save runs in the background; the analytics event below is logged right away, without
        // waiting for the save to finish.
        saveInBackground().continueWith { onCampaignDataSaved(it) }
        AnalyticsLogger.logEvent(AnalyticsEvent("campaignAttributionSet", 3))
    }

    fun fetchAsync(): Task<Void?> {
        // fetchIfNeededInBackground only contacts the server when this object has no data yet;
        // makeVoid drops the fetched object, so callers just wait for completion.
        return fetchIfNeededInBackground<UserState?>().makeVoid()
    }

    var user: ParseUser?
        get() = getParseUser(kIdentifierKey)
        set(value) {
            if (value != null) {
                put(kIdentifierKey, value)
            }
        }

    var lastUnlockedLevelId: String?
        get() = getString(kLastUnlockedLevelIdKey)
        set(value) {
            if (value != null) {
                put(kLastUnlockedLevelIdKey, value)
            }
        }

    var lastUnlockedTaskId: String?
        get() = getString(kLastUnlockedTaskIdKey)
        set(value) {
            if (value != null) {
                put(kLastUnlockedTaskIdKey, value)
            }
        }

    var dailyUsageDate: String?
        get() = getString(kDailyUsageDate)
        set(value) {
            if (value != null) {
                put(kDailyUsageDate, value)
            }
        }

    /**
     * getInt reads a missing field as 0, so this getter never yields null even though the type
     * allows it.
     */
    var dailyUsageTime: Int?
        get() = getInt(kDailyUsageTime)
        set(value) {
            if (value != null) {
                put(kDailyUsageTime, value)
            }
        }

    /**
     * The campaign properties are the Parse-side copy of the BI campaign parameters; the two store
     * methods move each one to or from the BI key written beside it there.
     */
    private var campaignMediumKey: String?
        get() = getString(kCampaignMediumKey)
        set(value) {
            if (value != null) {
                put(kCampaignMediumKey, value)
            }
        }
    private var campaignSourceKey: String?
        get() = getString(kCampaignSourceKey)
        set(value) {
            if (value != null) {
                put(kCampaignSourceKey, value)
            }
        }
    var campaignIdKey: String?
        get() = getString(kCampaignIdKey)
        set(value) {
            if (value != null) {
                put(kCampaignIdKey, value)
            }
        }
    private var campaignNameKey: String?
        get() = getString(kCampaignNameKey)
        set(value) {
            if (value != null) {
                put(kCampaignNameKey, value)
            }
        }

    private var campaignAdClickDateKey: String?
        get() = getString(kCampaignAdClickDateKey)
        set(value) {
            if (value != null) {
                put(kCampaignAdClickDateKey, value)
            }
        }

    private var campaignAdDownloadDateKey: String?
        get() = getString(kCampaignAdDownloadDateKey)
        set(value) {
            if (value != null) {
                put(kCampaignAdDownloadDateKey, value)
            }
        }

    private var campaignAdGroupKey: String?
        get() = getString(kCampaignAdGroupKey)
        set(value) {
            if (value != null) {
                put(kCampaignAdGroupKey, value)
            }
        }

    private var campaignAdGroupIdKey: String?
        get() = getString(kCampaignAdGroupIdKey)
        set(value) {
            if (value != null) {
                put(kCampaignAdGroupIdKey, value)
            }
        }
    private var campaignAdIdKey: String?
        get() = getString(kCampaignAdIdKey)
        set(value) {
            if (value != null) {
                put(kCampaignAdIdKey, value)
            }
        }
    private var campaignKeywordKey: String?
        get() = getString(kCampaignKeywordKey)
        set(value) {
            if (value != null) {
                put(kCampaignKeywordKey, value)
            }
        }

    private var campaignAdSetIdKey: String?
        get() = getString(kCampaignAdSetIdKey)
        set(value) {
            if (value != null) {
                put(kCampaignAdSetIdKey, value)
            }
        }

    private var campaignAdSetKey: String?
        get() = getString(kCampaignAdSetKey)
        set(value) {
            if (value != null) {
                put(kCampaignAdSetKey, value)
            }
        }
    private var campaignAfSub3Key: String?
        get() = getString(kCampaignAfSub3Key)
        set(value) {
            if (value != null) {
                put(kCampaignAfSub3Key, value)
            }
        }

    private var campaignSiteIdKey: String?
        get() = getString(kCampaignSiteIdKey)
        set(value) {
            if (value != null) {
                put(kCampaignSiteIdKey, value)
            }
        }
    /**
     * getBoolean reads a missing field as false, so, like dailyUsageTime, this never returns null.
     */
    var appReceiptTracked: Boolean?
        get() = getBoolean(kAppReceiptTracked)
        set(value) {
            if (value != null) {
                put(kAppReceiptTracked, value)
            }
        }

    companion object {
        private const val kIdentifierKey = "user"
        private const val kLastUnlockedLevelIdKey = "lastUnlockedLevelId"
        private const val kLastUnlockedTaskIdKey = "lastUnlockedTaskId"
        private const val kDailyUsageDate = "dailyUsageDate"
        private const val kDailyUsageTime = "dailyUsageTime"

        private const val kCampaignMediumKey = "campaignMediumKey"
        private const val kCampaignSourceKey = "campaignSourceKey"
        private const val kCampaignIdKey = "campaignIdKey"
        private const val kCampaignNameKey = "campaignNameKey"
        private const val kCampaignAdClickDateKey = "campaignAdClickDateKey"
        private const val kCampaignAdDownloadDateKey = "campaignAdDownloadDateKey"
        private const val kCampaignAdGroupKey = "campaignAdGroupKey"
        private const val kCampaignAdGroupIdKey = "campaignAdGroupIdKey"
        private const val kCampaignAdIdKey = "campaignAdIdKey"
        private const val kCampaignKeywordKey = "campaignKeywordKey"
        private const val kCampaignAfSub3Key = "campaignAfSub3Key"

        private const val kCampaignAdSetIdKey = "campaignAdSetIdKey"
        private const val kCampaignAdSetKey = "campaignAdSetKey"
        private const val kCampaignSiteIdKey = "campaignSiteIdKey"
        private const val kAppReceiptTracked = "appReceiptTracked"
    }

    /**
     * Parse builds registered subclasses through this no-argument constructor.
     */
    constructor() : super()

    /**
     * Sets only the user pointer; every other field stays empty until it is assigned.
     */
    constructor(user: ParseUser) : this() {
        this.user = user
    }
}
