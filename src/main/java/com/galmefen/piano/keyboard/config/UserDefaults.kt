/*
 * Keeps per-install user state, such as launch and crash counts, popup flags, purchase data, audio
 * choices and usage counters, in the PAUserDefaultPrefs file opened by GlobalSettings. Every
 * property reads that file on each access and writes through savePrefs, which passes the value to
 * GlobalSettings.setUserDefaults for type-based encoding and an asynchronous apply. Lists and
 * objects are JSON-encoded with the shared settings Gson, so enums inside them are stored in
 * lowercase. Building an instance first compares the stored version code with this build's to set
 * isNewInstallOrUpdate. Some defaults fall back to device-model lists held in GlobalSettings.
 */
package com.galmefen.piano.keyboard.config

import android.os.Build
import logging.AppLogger
import com.google.gson.reflect.TypeToken
import com.galmefen.iap.IAPProductDetails
import com.galmefen.iap.IAPReceipt
import com.galmefen.piano.keyboard.audio.AudioAPI
import com.galmefen.piano.keyboard.course.model.BaseCourseEntity
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragmentVC
import com.galmefen.piano.keyboard.iap.model.IapProducts
import com.galmefen.piano.keyboard.settings.InputSelectionActivityVC
import com.galmefen.piano.keyboard.usage.Usage
import java.io.StringReader
import java.lang.reflect.Type
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit

// Keys of user defaults values

/**
 * Key of the current version code of the app.
 */
private const val CURRENT_VERSION_CODE: String = "currentVersionCode"

/**
 * These are the key strings for this store. The properties below spell the same keys as literals
 * rather than using these constants, so renaming a value here does not change where any property
 * reads or writes.
 */
const val AUDIO_SELECTED_API = "audioSelectedApi"
const val AUDIO_SELECTED_MIC_ID = "audioSelectedMicId"
const val AUDIO_ENABLE_MIDI_SOUND = "audioEnableMidiSound"
const val ENABLE_DETECTION_FOR_DEVICE = "enableDetectionForDevice"
const val FORCE_OPENSL = "forceOpenSL"
const val CRASH_COUNT = "crashCount"
internal const val USER_AUTH_TYPE = "userAuthType"
internal const val DEFAULT_AUTH_TYPE = "Anonymous"
internal const val ACTIVE_CAMPAIGN_ID = "activeCampaignId"

internal const val CONFIG_ID = "configId"
internal const val COURSE_CONFIG_ID = "courseConfigId"
internal const val SESSION_TOKEN = "sessionToken"
internal const val LAST_PLAYED_MUSIC_TASK_ID = "lastPlayedMusicTaskId"
internal const val NEW_DAY_POPUP_LAST_SHOWN_DATE = "newDayPopupLastShownDate"
internal const val LAST_BI_EVENT_DATE = "lastBIEventDate"
internal const val IS_NEW_INSTALL_OR_UPDATE = "isNewInstallOrUpdate"
internal const val SHOULD_ANIMATE_USER_PIANO_EXPERIENCE_PREVIEW =
    "shouldAnimateUserPianoExperiencePreview"
internal const val SHOULD_REFETCH_COURSE = "shouldRefetchCourse"
internal const val USER_PIANO_EXPERIENCE_USED = "userPianoExperienceUsed"
internal const val VOUCHER_ID = "voucherId"
internal const val REFERRAL_ID = "referralId"
internal const val IAP_USER_ID = "iapUserId"
internal const val IAP_RECEIPTS = "iapReceipts"
internal const val IAP_AVAILABLE_PRODUCTS = "iapAvailableProducts"
internal const val IAP_REQUIRED_PRODUCTS = "iapRequiredProducts"
internal const val IAP_MARKETPLACE = "iapMarketplace"
internal const val VOUCHER_ACTIVE = "voucherActive"
internal const val REFERRAL_ACTIVE = "referralActive"
/**
 * The key that inputSourceType reads and writes.
 */
internal const val INPUT_SOURCE_TYPE_STRING = "ists"
internal const val KEY_SELECTED_SELROVEX_PIANIST_LEVEL = "selectedSelrovexPianistLevel"
internal const val LAST_USAGE_RESET_DATE = "lastUsageResetDate"
internal const val LAST_USAGE_RESET_TIME_ZONE_ID = "lastUsageResetTimeZoneId"
internal const val DAILY_USAGE_BY_CAT = "dailyUsageByCat"
internal const val LAST_USAGE_RESET_USER_ID = "lastUsageResetUserId"

/**
 * Whether the selrovex unlocked popup was presented.
 */
internal const val SELROVEX_UNLOCKED_POPUP_PRESENTED = "selrovexUnlockedPopupPresented"

internal const val SKIP_ON_BOARDING = "skipOnBoarding"

/**
 * The key name differs from the constant name. It holds a millisecond timestamp, which is read
 * into prevLaunchDate.
 */
internal const val PREV_LAUNCH_TIMESTAMP = "prevLaunchDate"
internal const val BACKUP_PROGRESS_SHOWN_AFTER_LESSON_END = "backupProgressShownAfterLessonEnd"
internal const val BACKUP_PROGRESS_SHOWN_AFTER_TASK_END = "backupProgressShownAfterTaskEnd"
internal const val NOTE_STYLE_SHOWN_AFTER_LESSON_END = "noteStyleShownAfterLessonEnd"
internal const val NOTE_STYLE_SHOWN_AFTER_TASK_END = "noteStyleShownAfterTaskEnd"
internal const val RATE_US_SHOWN_AFTER_LESSON_END = "rateUsShownAfterLessonEnd"
internal const val RATE_US_SHOWN_AFTER_TASK_END = "rateUsShownAfterTaskEnd"
internal const val IAP_SHOW_SUBSCRIPTION_HOLD_RECOVER_MESSAGE = "showSubscriptionHoldRecoverMessage"
internal const val IAP_HOLD_START_TIME = "iapHoldStartTime"
internal const val IAP_LAST_SHOWN_POPUP_TIME = "lastShownIapPopupTime"
internal const val IAP_HOLD_SUBSCRIPTION_POPOVER_PRESENTED_FOR_LAUNCH =
    "accountHoldPopoverPresentedForLaunch"
internal const val DID_SEE_COMMUNITY = "didSeeCommunity"
internal const val COMMUNITY_LAUNCH_COUNT = "communityLaunchCount"
internal const val PLAYBACK_SPEED = "playbackSpeed"
internal const val LAUNCH_COUNT = "launchCount"
internal const val STATIC_XML_INTRO_MESSAGE_DISPLAY_COUNT = "staticXMLIntroMessageCount"
internal const val IN_PRACTICE_MODE = "inPracticeMode"
/**
 * The key that wasSelrovexPresented reads and writes.
 */
const val WAS_SELROVEX_PRESENTED_BOOL = "wspb"

/**
 * Creating an instance has a side effect: init rewrites the stored version code. As a result, only
 * the first instance after an install or update sees isNewInstallOrUpdate as true, and later
 * instances in the same build read false.
 */
class UserDefaults(val settings: GlobalSettings){

    /**
     * Runs before the property initializers declared after it, such as prevLaunchDate and
     * dailyUsageByCategoryType; updateInstallationState uses neither.
     */
    init {
        updateInstallationState()
    }

    /**
     * Called from resetOnLogout. The pianist level is reset to BEGINNER rather than cleared.
     */
    private fun resetSelrovexPrefs(){
        wasSelrovexPresented = false
        selectedSelrovexPianistLevel = BaseCourseEntity.PianistLevel.BEGINNER
        selrovexUnlockedPopupPresented = false
    }

    // 897 is the version code of this build; a differing stored code means a new install or an update
    private fun updateInstallationState() {
        // A missing stored code reads as -1, so a first install gives true. A stored 896 gives
        // true and a stored 897 gives false. The new code is written right after the comparison.
        isNewInstallOrUpdate = currentVersionCode != 897
        currentVersionCode = 897
    }

    /**
     * Reads true when never saved, and only updateInstallationState can set it.
     */
    var isNewInstallOrUpdate: Boolean
        get() = settings.userDefaultsPrefs.getBoolean("isNewInstallOrUpdate", true)
        private set(value) = savePrefs("isNewInstallOrUpdate", value)

    // Read once when created, before this launch's timestamp is saved
    val prevLaunchDate: Date = Date(settings.userDefaultsPrefs
        .getLong("prevLaunchDate", System.currentTimeMillis()))

    var lastBIEventDate: Long
        get() = settings.userDefaultsPrefs.getLong("lastBIEventDate", 0)
        set(value) = savePrefs("lastBIEventDate", value)

    var userPianoExperienceUsed: Boolean
        get() = settings.userDefaultsPrefs.getBoolean("userPianoExperienceUsed", false)
        set(value) = savePrefs("userPianoExperienceUsed", value)

    var newDayPopupLastShownDate: String
        get() = settings.userDefaultsPrefs
            .getString("newDayPopupLastShownDate", "") ?: ""
        set(value) = savePrefs("newDayPopupLastShownDate", value)

    var lastUsageResetUserId: String?
        get() = settings.userDefaultsPrefs.getString("lastUsageResetUserId", null)
        /**
         * All three private setters drop null, so a stored value can only be replaced, never
         * cleared.
         */
        private set(value) { value?.let { savePrefs("lastUsageResetUserId", it) } }

    var lastUsageResetTimeZoneId: String?
        get() = settings.userDefaultsPrefs.getString("lastUsageResetTimeZoneId", null)
        private set(value) { value?.let { savePrefs("lastUsageResetTimeZoneId", it) } }

    var lastUsageResetDate: String?
        get() = settings.userDefaultsPrefs.getString("lastUsageResetDate", null)
        private set(value) { value?.let { savePrefs("lastUsageResetDate", it) } }

    /**
     * Writes only the non-null arguments; a null argument keeps its previous stored value.
     */
    fun saveDailyUsageResetInfo(date: String?, timeZoneId: String?, userId: String?) {
        date?.let { lastUsageResetDate = it }
        timeZoneId?.let { lastUsageResetTimeZoneId = it }
        userId?.let { lastUsageResetUserId = it }
    }

    /**
     * Stores launchCount plus one. apply() updates the in-memory value at once, so back-to-back
     * calls count up one by one.
     */
    fun incrementLaunchCount() {
        AppLogger.d("incrementLaunchCount")
        savePrefs("launchCount", launchCount + 1)
    }

    val launchCount: Int
        get() = settings.userDefaultsPrefs.getInt("launchCount", 0)

    fun incrementCrashCount() {
        AppLogger.d("incrementCrashCount")
        savePrefs("crashCount", crashCount + 1)
    }

    val crashCount: Int
        get() = settings.userDefaultsPrefs.getInt("crashCount", 0)

    private var communityLaunchCount: Int
        get() = settings.userDefaultsPrefs.getInt("communityLaunchCount", 0)
        set(value) = savePrefs("communityLaunchCount", value)

    /**
     * Writes only when the value changes.
     */
    var didSeeCommunity: Boolean
        get() = settings.userDefaultsPrefs.getBoolean("didSeeCommunity", false)
        set(value) {
            val previousValue = didSeeCommunity
            if (value != previousValue) {
                savePrefs("didSeeCommunity", value)
            }
        }

    /**
     * True once the community was seen and more than two launches have passed since then. Entered
     * at launch 3, the promotion shows from launch 6 (3 + 2 < 6) but not at launch 5.
     */
    val shouldPresentCommunityPromotion: Boolean
        get() = didSeeCommunity && communityLaunchCount + 2 < launchCount

    /**
     * Marks the community as seen and records the current launch count, which restarts the count
     * in shouldPresentCommunityPromotion.
     */
    fun onEnterCommunity() {
        didSeeCommunity = true
        communityLaunchCount = launchCount
    }

    /**
     * -1 when never set.
     */
    var playbackSpeed: Int
        get() = settings.userDefaultsPrefs.getInt("playbackSpeed", -1)
        set(value) = savePrefs("playbackSpeed", value)

    var enableMidiSound: Boolean
        get() = settings.userDefaultsPrefs.getBoolean("audioEnableMidiSound", true)
        set(value) = savePrefs("audioEnableMidiSound", value)

    /**
     * Returns null when nothing was saved, which is different from an empty list.
     */
    fun getBackupProgressShownAfterLesson(): MutableList<Int>? {
        val savedValue = settings.userDefaultsPrefs
            .getString("backupProgressShownAfterLessonEnd", null)
        if (savedValue == null) return null
        AppLogger.d("backupProgressShownAfterLesson - savedValue: $savedValue")
        return settings.gson.fromJson(savedValue, settings.listOfIntegers)
    }

    /**
     * Puts the new index first and appends the stored ones without removing duplicates: stored [2]
     * plus 5 saves [5, 2]. The list goes through writePrefs and Gson. The other add methods below
     * follow the same pattern.
     */
    fun addBackupProgressShownAfterLesson(lessonIndex: Int) {
        AppLogger.d("addBackupProgressShownAfterLesson: lessonIndex: $lessonIndex")
        val list = arrayListOf(lessonIndex)
        getBackupProgressShownAfterLesson()?.let { list.addAll(it) }
        savePrefs("backupProgressShownAfterLessonEnd", list)
    }

    fun getBackupProgressShownAfterTask(): MutableList<GlobalSettings.Position>? {
        val savedValue = settings.userDefaultsPrefs
            .getString("backupProgressShownAfterTaskEnd", null)
        if (savedValue == null) return null
        AppLogger.i("backupProgressShownAfterTask - savedValue: $savedValue")
        return settings.gson.fromJson(savedValue, settings.listOfPositions)
    }

    fun addBackupProgressShownAfterTask(position: GlobalSettings.Position) {
        AppLogger.d("addBackupProgressShownAfterTask: position: $position")
        val list = arrayListOf(position)
        getBackupProgressShownAfterTask()?.let { list.addAll(it) }
        savePrefs("backupProgressShownAfterTaskEnd", list)
    }

    var shouldAnimateUserPianoExperiencePreview: Boolean
        get() = settings.userDefaultsPrefs
            .getBoolean("shouldAnimateUserPianoExperiencePreview", true)
        set(value) = savePrefs("shouldAnimateUserPianoExperiencePreview", value)

    fun getRateUsShownAfterLesson(): MutableList<Int>? {
        val savedValue = settings.userDefaultsPrefs.getString("rateUsShownAfterLessonEnd", null)
        if (savedValue == null) return null
        AppLogger.i("rateUsShownAfterLesson - savedValue: $savedValue")
        return settings.gson.fromJson(savedValue, settings.listOfIntegers)
    }

    fun addRateUsShownAfterLesson(lessonIndex: Int) {
        AppLogger.d("addRateUsShownAfterLesson: lessonIndex: $lessonIndex")
        val list = arrayListOf(lessonIndex)
        getRateUsShownAfterLesson()?.let { list.addAll(it) }
        savePrefs("rateUsShownAfterLessonEnd", list)
    }

    fun getRateUsShownAfterTask(): MutableList<GlobalSettings.Position>? {
        val savedValue = settings.userDefaultsPrefs.getString("rateUsShownAfterTaskEnd", null)
        if (savedValue == null) return null
        return settings.gson.fromJson(savedValue, settings.listOfPositions)
    }

    fun addRateUsShownAfterTask(position: GlobalSettings.Position) {
        val list = arrayListOf(position)
        getRateUsShownAfterTask()?.let { list.addAll(it) }
        savePrefs("rateUsShownAfterTaskEnd", list)
    }

    /**
     * Parsed with the NoteStylePosition type, so noteStyle survives the round trip.
     */
    fun getNoteStyleShownAfterLesson(): MutableList<GlobalSettings.NoteStylePosition>? {
        val savedValue = settings.userDefaultsPrefs
            .getString("noteStyleShownAfterLessonEnd", null)
        if (savedValue == null) return null
        return settings.gson.fromJson(savedValue, settings.listOfNoteStylePositions)
    }

    fun addNoteStyleShownAfterLesson(noteStylePositionShown: GlobalSettings.NoteStylePosition) {
        AppLogger.d("addBackupProgressShownAfterLesson: noteStylePositionShown " +
            "${noteStylePositionShown}")
        val list = arrayListOf(noteStylePositionShown)
        getNoteStyleShownAfterLesson()?.let { list.addAll(it) }
        savePrefs("noteStyleShownAfterLessonEnd", list)
    }

    fun getNoteStyleShownAfterTask(): MutableList<GlobalSettings.NoteStylePosition>? {
        val savedValue = settings.userDefaultsPrefs.getString("noteStyleShownAfterTaskEnd", null)
        if (savedValue == null) return null
        return settings.gson.fromJson(savedValue, settings.listOfNoteStylePositions)
    }

    fun addNoteStyleShownAfterTask(noteStylePositionShown: GlobalSettings.NoteStylePosition) {
        val list = arrayListOf(noteStylePositionShown)
        getNoteStyleShownAfterTask()?.let { list.addAll(it) }
        savePrefs("noteStyleShownAfterTaskEnd", list)
    }

    var referralActive: Boolean
        get() = settings.userDefaultsPrefs.getBoolean("referralActive", false)
        private set(value) = savePrefs("referralActive", value)

    var inviterId: String
        get() = settings.userDefaultsPrefs.getString("referralId", "") ?: ""
        private set(value) = savePrefs("referralId", value)

    /**
     * A null inviterId keeps the stored id, and only the active flag changes.
     */
    fun setReferralActive(inviterId: String? = null, active: Boolean) {
        this.referralActive = active
        inviterId?.let {
            this.inviterId = it
        }
    }

    var voucherActive: Boolean
        get() = settings.userDefaultsPrefs.getBoolean("voucherActive", false)
        private set(value) = savePrefs("voucherActive", value)

    var voucherId: String
        get() = settings.userDefaultsPrefs.getString("voucherId", "") ?: ""
        private set(value) = savePrefs("voucherId", value)

    /**
     * Works like setReferralActive: a null voucherId keeps the stored id.
     */
    fun setVoucherActive(voucherId: String? = null, active: Boolean) {
        this.voucherActive = active
        voucherId?.let {
            this.voucherId = it
        }
    }

    var iapMarketplace: String
        get() = settings.userDefaultsPrefs.getString("iapMarketplace", "") ?: ""
        set(value) = savePrefs("iapMarketplace", value)

    var iapUserId: String
        get() = settings.userDefaultsPrefs.getString("iapUserId", "") ?: ""
        set(value) = savePrefs("iapUserId", value)

    /**
     * Falls back to the same text as DEFAULT_AUTH_TYPE.
     */
    var userAuthType: String
        get() = settings.userDefaultsPrefs.getString("userAuthType", "Anonymous") ?: "Anonymous"
        set(value) = savePrefs("userAuthType", value)

    val configId: String
        get() = settings.userDefaultsPrefs.getString("configId", "") ?: ""

    /**
     * The enum keys go through the settings Gson, so they are written and read in lowercase. The
     * setter turns the map into a JSON string itself, so writePrefs stores a String and its
     * org.json Map branch is not used.
     */
    var dailyUsageByCategory: Map<HomeSideMenuFragmentVC.Categories, Usage>
        get() {
            val dailyUsageByCatJson = settings.userDefaultsPrefs.getString("dailyUsageByCat", "{}")
            return settings.gson.fromJson(dailyUsageByCatJson, dailyUsageByCategoryType)
        }
        set(value) {
            val jsonString = settings.gson.toJson(value, dailyUsageByCategoryType)
            savePrefs("dailyUsageByCat", jsonString)
        }

    /**
     * Initialized after init, but used only by the getter and setter above, which run after
     * construction.
     */
    private val dailyUsageByCategoryType: Type =
        object : TypeToken<Map<HomeSideMenuFragmentVC.Categories, Usage>>() {}.type

    val courseConfigId: String
        get() = settings.userDefaultsPrefs.getString("courseConfigId", "") ?: ""

    /**
     * A missing key gives a new IapProducts(), and the setter serializes to JSON text itself.
     */
    var iapRequiredProducts: IapProducts
        get() {
            val json = settings.userDefaultsPrefs.getString("iapRequiredProducts", null)
                ?: return IapProducts()
            AppLogger.d("get iapRequiredProducts json: $json")

            val type = TypeToken.get(IapProducts::class.java)
            return settings.gson.fromJson(StringReader(json), type)
        }
        set(value) {
            AppLogger.d("save iapRequiredProducts: $value")
            val json = settings.gson.toJson(value)
            savePrefs("iapRequiredProducts", json)
        }

    /**
     * Null is ignored, so this cannot clear a stored campaign id.
     */
    fun setActiveCampaignId(value: String?) {
        if (value != null) savePrefs("activeCampaignId", value)
    }

    /**
     * Returns an empty string, not null, when no id was saved.
     */
    val activeCampaignId: String?
        get() = settings.userDefaultsPrefs.getString("activeCampaignId", "")

    var iapReceipts: List<IAPReceipt>?
        get() {
            val json = settings.userDefaultsPrefs
                .getString("iapReceipts", null) ?: return null
            return settings.gson.fromJson(json, settings.listOfIapReceipts)
        }
        set(value) {
            // Null is ignored; a list is stored as Gson JSON through writePrefs.
            if (value != null) {
                savePrefs("iapReceipts", value)
            }
        }

    var iapAvailableProducts: List<IAPProductDetails>?
        get() {
            val json = settings.userDefaultsPrefs
                .getString("iapAvailableProducts", null) ?: return null
            return settings.gson.fromJson(json, settings.listOfIapProductsDetails)
        }
        set(value) {
            if (value != null) {
                savePrefs("iapAvailableProducts", value)
            }
        }

    /**
     * When no token is stored, each read returns a new random UUID without saving it, so reads
     * differ until the setter stores one.
     */
    var sessionToken: String
        get() {
            val token = settings.userDefaultsPrefs.getString("sessionToken", null)
            return token ?: UUID.randomUUID().toString()
        }
        set(token) {
            savePrefs("sessionToken", token)
        }

    var subscriptionHoldStartTime: Long
        get() = settings.userDefaultsPrefs.getLong("iapHoldStartTime", 0)
        set(value) = savePrefs("iapHoldStartTime", value)

    /**
     * On hold when a start time is recorded and fewer than 30 days have passed on the device
     * clock. A start 10 days ago gives true, 31 days ago gives false, and a start time of 0 always
     * gives false.
     */
    val subscriptionIsOnHold: Boolean
        get() {
            val subInHold = subscriptionHoldStartTime > 0
            val holdMessageExpired = (System.currentTimeMillis() - subscriptionHoldStartTime) > TimeUnit.DAYS.toMillis(30)
            
            AppLogger.d("subscriptionHoldStartTime: $subscriptionHoldStartTime holdMessageExpired: $holdMessageExpired")
            return subInHold && !holdMessageExpired
        }

    var showSubscriptionHoldRecoverMessage: Boolean
        get() = settings.userDefaultsPrefs.getBoolean("showSubscriptionHoldRecoverMessage", false)
        set(value) = savePrefs("showSubscriptionHoldRecoverMessage", value)

    /**
     * The setter stores the value's text, so null is saved as the string null. The getter passes
     * the text to PianistLevel.fromString.
     */
    var selectedSelrovexPianistLevel: BaseCourseEntity.PianistLevel?
        get() = settings.userDefaultsPrefs
            .getString("selectedSelrovexPianistLevel", null)
            ?.let { BaseCourseEntity.PianistLevel.fromString(it) }
        set(value) = savePrefs("selectedSelrovexPianistLevel", "$value")

    var wasSelrovexPresented: Boolean
        get() = settings.userDefaultsPrefs.getBoolean("wspb", false)
        set(value) = savePrefs("wspb", value)

    /**
     * The setter stores the value's text, with null saved as the string null. The getter matches
     * enum names ignoring case and returns null when nothing matches, which includes the default
     * empty string.
     */
    var inputSourceType: InputSelectionActivityVC.InputSourceType?
        set(value) {
            savePrefs("ists", "$value")
        }
        get() {
            val savedValueName = settings.userDefaultsPrefs.getString("ists", "")
            InputSelectionActivityVC.InputSourceType.values()
                .forEach {
                    if (it.name.equals(savedValueName, ignoreCase = true)) {
                        return it
                    }
                }
            return null
        }

    var skipOnBoarding: Boolean
        get() = settings.userDefaultsPrefs.getBoolean("skipOnBoarding", false)
        set(value) = savePrefs("skipOnBoarding", value)

    /**
     * The OpenSL-or-Unspecified choice is only the fallback for a missing key; once a value is
     * saved, the saved value wins.
     */
    var selectedAudioApi: AudioAPI.Api
        get() {
            val apiVal = settings.userDefaultsPrefs.getInt("audioSelectedApi",
                if (shouldForceOpenSL) {
                    AudioAPI.Api.OpenSLES.`val`
                } else {
                    AudioAPI.Api.Unspecified.`val`
                })
            return AudioAPI.Api.fromValue(apiVal)
        }
        set(value) { savePrefs("audioSelectedApi", value.`val`) }

    // Forced by the user, or the device model is on the OpenSL list
    var shouldForceOpenSL: Boolean
        get() = if (settings.userDefaultsPrefs.getBoolean("forceOpenSL", false)) {
            true
        } else settings.openSLdevices.any { item -> Build.MODEL == item }
        set(value) = savePrefs("forceOpenSL", value)

    /**
     * Null is ignored, so the last id stays.
     */
    var lastPlayedMusicTaskId: String?
        get() = settings.userDefaultsPrefs.getString("lastPlayedMusicTaskId", null)
        set(value) { value?.let { savePrefs("lastPlayedMusicTaskId", it) } }

    var lastShownIapPopupTime: Long
        get() = settings.userDefaultsPrefs.getLong("lastShownIapPopupTime", 0)
        set(value) {
            AppLogger.d("save lastShownIapPopupTime: $value")
            savePrefs("lastShownIapPopupTime", value)
        }

    var selectedMicId: Int
        get() = settings.userDefaultsPrefs.getInt("audioSelectedMicId", 0)
        set(value) {
            savePrefs("audioSelectedMicId", value)
        }

    /**
     * -1 when never saved, which never equals the build code.
     */
    private var currentVersionCode: Int
        get() = settings.userDefaultsPrefs.getInt("currentVersionCode", -1)
        set(value) = savePrefs("currentVersionCode", value)

    /**
     * prevLaunchDate was read when this instance was built, so saving here affects only later
     * instances.
     */
    fun savePrevLaunchTimestamp() {
        AppLogger.d("savePrevLaunchTimestamp")
        savePrefs("prevLaunchDate", System.currentTimeMillis())
    }

    /**
     * Without a stored choice, detection is on unless Build.MODEL is in the detection disable list
     * held by GlobalSettings.
     */
    private var enableDetectionForDevice: Boolean
        get() = settings.userDefaultsPrefs
            .getBoolean("enableDetectionForDevice",
                !settings.disableDetectionForDevice)
        set(value) {
            AppLogger.d("save enableDetectionForDevice: $value")
            savePrefs("enableDetectionForDevice", value)
        }

    /**
     * If detection is off for this device, it is still enabled for every input source except
     * ACOUSTIC, including an unknown (null) one. Otherwise it is always true.
     */
    val shouldEnableDetection: Boolean
        get() {
            if (!enableDetectionForDevice) {
                return inputSourceType != InputSelectionActivityVC.InputSourceType.ACOUSTIC
            }

            return true
        }

    /**
     * Resets the selrovex state and the auth type, and clears the voucher and referral flags.
     * Because null is passed, the stored voucher and inviter ids are kept.
     */
    fun resetOnLogout() {
        resetSelrovexPrefs()
        userAuthType = "Anonymous"
        setVoucherActive(null, false)
        setReferralActive(null, false)
    }

    // True only during the launch for which the popover was requested
    var shouldPresentAccountHoldPopover: Boolean
        get() {
            return launchCount == settings.userDefaultsPrefs
                .getInt("accountHoldPopoverPresentedForLaunch", -1)
        }
        set(value) {
            // Saving true stores the current launch count, so the getter stays true until
            // incrementLaunchCount runs: stored 7 reads true at launch count 7 and false at 8.
            // Saving false stores -1, which no count matches.
            savePrefs("accountHoldPopoverPresentedForLaunch", if (value) launchCount else  -1)
        }

    var selrovexUnlockedPopupPresented: Boolean
        get() = settings.userDefaultsPrefs.getBoolean("selrovexUnlockedPopupPresented", false)
        set(value) {
            savePrefs("selrovexUnlockedPopupPresented", value)
        }

    var staticXMLIntroMessageCount: Int
        get() = settings.userDefaultsPrefs.getInt("staticXMLIntroMessageCount", 0)
        set(value) {
            savePrefs("staticXMLIntroMessageCount", value)
        }

    var shouldRefetchCourse: Boolean
        get() = settings.userDefaultsPrefs.getBoolean("shouldRefetchCourse", false)
        set(value) {
            savePrefs("shouldRefetchCourse", value)
        }

    /**
     * Public, so callers can write any key. Every write is logged at debug level together with its
     * value.
     */
    fun savePrefs(key: String, value: Any) {
        settings.setUserDefaults(key, value)
        AppLogger.d("key $key value $value")
    }
}
