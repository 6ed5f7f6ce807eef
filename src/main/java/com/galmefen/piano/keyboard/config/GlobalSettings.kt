/*
 * Exposes app configuration as typed properties over the default SharedPreferences, and owns a
 * second private file, PAUserDefaultPrefs, which UserDefaults reads through userDefaultsPrefs and
 * writes through setUserDefaults. Each getter reads its key on every access and supplies a
 * hard-coded fallback, so a new value shows at once. JSON-valued settings are parsed on each read
 * with one Gson instance and the Type tokens built in init. Writes pass through writePrefs, which
 * picks the editor call from the value's runtime type and applies it asynchronously, while the A/B
 * test setters commit synchronously. Position and NoteStylePosition model lesson and task points,
 * ordered by lesson and then by task.
 */
package com.galmefen.piano.keyboard.config

import com.callavex.bi.BiReportManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.preference.PreferenceManager
import app.core.DisplayUtils
import com.google.gson.annotations.SerializedName
import logging.AppLogger
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.galmefen.iap.IAPProductDetails
import com.galmefen.iap.IAPReceipt
import com.galmefen.piano.keyboard.boarding.OnBoardingType
import com.galmefen.piano.keyboard.campaign.referrals.ReferFriendConfigParams
import com.galmefen.piano.keyboard.iap.model.IapConfigParams
import com.galmefen.piano.keyboard.parse.user.UserExperience
import com.galmefen.piano.keyboard.usage.UsageMethod
import org.json.JSONArray
import org.json.JSONObject
import java.io.Serializable
import java.io.StringReader
import java.lang.reflect.Type
import java.util.Date

private const val USER_DEFAULTS_SHARED_PREFS_NAME = "PAUserDefaultPrefs"

/**
 * Each instance opens both preference files once and checks the screen size once. Every getter
 * then reads its key live, so no setting value is cached between calls.
 */
class GlobalSettings(context: Context) {
    val sharedPreferences: SharedPreferences
    /**
     * Set in init and used only by onScreenKeyboardBarSizeOneHand to choose its upper bound.
     */
    private val isTablet: Boolean
    /**
     * These are long-lived editors reused for every write. Each put is followed by apply() or
     * commit() on the same instance, so no change is left pending between calls.
     */
    private val sharedPrefsEditor: SharedPreferences.Editor
    private val userDefaultsEditor: SharedPreferences.Editor

    val userDefaultsPrefs: SharedPreferences

    /**
     * Internal so that UserDefaults parses and serializes its own JSON with the same enum adapter
     * and the Type tokens below.
     */
    internal val gson: Gson
    /**
     * Type tokens keep the generic element types that erasure drops from Class objects. Without
     * them, Gson would build lists of generic maps or doubles instead of lists of Position or Int.
     */
    internal val listOfIntegers: Type
    private val listOfStrings: Type
    internal val listOfIapParams: Type
    internal val listOfIapProductsDetails: Type
    internal val listOfIapReceipts: Type
    internal val listOfPositions: Type
    private val notesPositionShiftPerDeviceType: Type
    internal val listOfNoteStylePositions: Type
    internal val referFriendParamsType: Type

    val communityPageURL: String?
        get() = sharedPreferences.getString("communityPageURL", null)

    val supportCommunity: Boolean
        get() = sharedPreferences.getBoolean("supportCommunity", false)

    val supportMail: String?
        get() = sharedPreferences.getString("supportMail", null)

    val supportVouchers: Boolean
        get() = sharedPreferences.getBoolean("supportVouchers", false)

    val termsURL: String?
        get() = sharedPreferences.getString("termsURL", null)

    val privacyURL: String?
        get() = sharedPreferences.getString("privacyURL", null)

    val helpURL: String?
        get() = sharedPreferences.getString("helpURL", null)

    /**
     * Unlike the nullable strings above, the voucher values become an empty string when the key is
     * missing or stored as null.
     */
    val voucherRedeemUrl: String
        get() = sharedPreferences.getString("voucherRedeemUrl", "") ?: ""

    val voucherValidationUrl: String
        get() = sharedPreferences.getString("voucherValidationUrl", "") ?: ""

    val voucherClientId: String
        get() = sharedPreferences.getString("voucherClientId", "") ?: ""

    val voucherClientKey: String
        get() = sharedPreferences.getString("voucherClientKey", "") ?: ""

    val voucherUrlPrefix: String
        get() = sharedPreferences.getString("voucherUrlPrefix", "") ?: ""


    val latestVersionCode: Int
        get() = sharedPreferences.getInt("latestVersionCode", 1)

    val newVersionAlert: Boolean
        get() = sharedPreferences.getBoolean("newVersionAlert", false)

    val newVersionAllowSkip: Boolean
        get() = sharedPreferences.getBoolean("newVersionAllowSkip", true)

    val newVersionMessage: String?
        get() = sharedPreferences.getString("newVersionMessage", null)

    val newVersionDetails: String?
        get() = sharedPreferences.getString("newVersionDetails", null)

    val newVersionUseGoogleLibrary: Boolean
        get() = sharedPreferences.getBoolean("newVersionUseGoogleLibrary", true)


    val lastAvailableLevelIndexForNonPremium: Int
        get() = sharedPreferences.getInt("lastAvailableLevelIndexForNonPremium", 0)

    val maxSystemVolume: Float
        get() = sharedPreferences.getFloat("maxSystemVolume", 0.9f)

    val onScreenKeyboardBarSizeGame: Float
        get() = sharedPreferences.getFloat("onScreenKeyboardBarSizeGame", 1f)

    /**
     * Clamps the stored size to at least 1, and at most 1.6 on tablets or 1.65 on phones. A stored
     * 2.0 gives 1.65 on a phone, and a stored 0.8 gives 1.
     */
    val onScreenKeyboardBarSizeOneHand: Float
        get() {
            val size = sharedPreferences.getFloat("onScreenKeyboardBarSizeOneHand", 1f)
            val sizeWithLowerThreshold = if (size < 1f) 1f else size
            return if (isTablet) {
                if (sizeWithLowerThreshold > 1.6f) 1.6f else sizeWithLowerThreshold
            } else {
                if (sizeWithLowerThreshold > 1.65f) 1.65f else sizeWithLowerThreshold
            }
        }

    val onScreenKeyboardBarSizeTwoHands: Float
        get() {
            val size = sharedPreferences.getFloat("onScreenKeyboardBarSizeTwoHands", 1.5f)
            val sizeWithLowerThreshold = if (size < 1.5f) 1.5f else size
            return if (sizeWithLowerThreshold > 1.5f) 1.5f else sizeWithLowerThreshold
        }

    val audioRestrictionTimeDelay: Float
        get() = sharedPreferences.getFloat("audioRestrictionTimeDelay", 0.1f)

    /**
     * With no stored value, this falls back to the current noteLateTouchTimeWindow, which is
     * itself 0.55 unless that key is set.
     */
    val noteStopTimeWindow: Float
        get() = sharedPreferences.getFloat("noteStopTimeWindow", noteLateTouchTimeWindow)

    val noteEarlyTouchTimeWindow: Float
        get() = sharedPreferences.getFloat("noteEarlyTouchTimeWindow", 0.25f)

    val noteLateTouchTimeWindow: Float
        get() = sharedPreferences.getFloat("noteLateTouchTimeWindow", 0.55f)

    /**
     * Falls back to 0, not to Defaults.DEFAULT_AUDIO_BUFFER_SIZE.
     */
    val audioBufferSize: Int
        get() = sharedPreferences.getInt("audioBufferSize", 0)

    /**
     * Stored in seconds as a float and returned in milliseconds: 2 gives 2000 and 0.25 gives 250.
     * The same conversion applies to the two other time getters below.
     */
    val xmlHintTime: Long
        get() = (sharedPreferences.getFloat("xmlHintTime", 2f) * 1000).toLong()

    val xmlNoteSuccessTime: Long
        get() = (sharedPreferences.getFloat("xmlNoteSuccessTime", 5f) * 1000).toLong()

    val xmlBeginnerMaxNoteStyle: Int
        get() = sharedPreferences.getInt("xmlBeginnerMaxNoteStyle", 1)

    val xmlBeginnerHintTime: Long
        get() = (sharedPreferences.getFloat("xmlBeginnerHintTime", 2f) * 1000).toLong()

    val showKeyLettersMaxNoteStyle: Int
        get() = sharedPreferences.getInt("showKeyLettersMaxNoteStyle", 3)

    val showCorrectAnswerWhenWrong: Boolean
        get() = sharedPreferences.getBoolean("showCorrectAnswerWhenWrong", true)

    val resourcesPath: String?
        get() = sharedPreferences.getString("resourcesPath", null)

    val lastAvailableLevelIndex: Int
        get() = sharedPreferences.getInt("lastAvailableLevelIndex", 11)

    /**
     * Matches the stored int against each OnBoardingType value. An int with no match returns
     * DEFAULT_LANDSCAPE, while a missing key looks up value 1.
     */
    val onboardingType: OnBoardingType
        get() {
            val onboardingType = sharedPreferences.getInt("onboardingType", 1)
            return OnBoardingType.values().firstOrNull { it.value == onboardingType }
                ?: OnBoardingType.DEFAULT_LANDSCAPE
        }

    val onboardingDisabled: Boolean
        get() = sharedPreferences.getBoolean("onboardingDisabled", false)

    val iapIdentifiersPath: String?
        get() = sharedPreferences.getString("iapIdentifiersPath", null)

    val iapStylesConfigurationPath: String?
        get() = sharedPreferences.getString("iapStylesConfigurationPath", null)

    val remoteTextConfigurationPath: String?
        get() = sharedPreferences.getString("remoteTextConfigurationPath", null)

    /**
     * setSetting writes the default preferences that these getters read, and setUserDefaults
     * writes the PAUserDefaultPrefs file that UserDefaults reads. Both serialize through
     * writePrefs.
     */
    fun setSetting(key: String, value: Any) = writePrefs(key, value, sharedPrefsEditor)

    fun setUserDefaults(key: String, value: Any) = writePrefs(key, value, userDefaultsEditor)

    val biAuth: String?
        get() = sharedPreferences.getString("biAuth", null)

    val biReportInterval: Int
        get() = sharedPreferences.getInt("biReportInterval", 19)

    val idleTimeBetweenSessions: Int
        get() = sharedPreferences.getInt("idleTimeBetweenSessions", 20)

    /**
     * The fallback is whatever ServerSettings.appUrl returns for its two arguments, and it is
     * computed again on each read.
     */
    val biReportURL: String?
        get() = sharedPreferences.getString("biReportURL", ServerSettings.appUrl("https://bi-collector.example/publish/events", "bi/events"))

    val biMaxReportEvents: Int
        get() = sharedPreferences.getInt("biMaxReportEvents", 10)

    val allowTaskSkip: Boolean
        get() = sharedPreferences.getBoolean("allowTaskSkip", false)


    val showIAPErrorMessages: Boolean
        get() = sharedPreferences.getBoolean("showIAPErrorMessages", false)

    val disablePracticeMode: Boolean
        get() = sharedPreferences.getBoolean("disablePracticeMode", true)

    /**
     * Reads the key notesUnlockAfter. A missing key parses the fallback "[]" into an empty list.
     */
    val noteStyleAfter: List<NoteStylePosition>
        get() {
            val list = sharedPreferences.getString("notesUnlockAfter", "[]")
            return gson.fromJson(list, listOfNoteStylePositions)
        }

    val saveProgressAfter: List<Position>?
        get() {
            val list = sharedPreferences.getString("saveProgressAfter", "[]")
            return gson.fromJson(list, listOfPositions)
        }

    /**
     * Keeps the lesson numbers of entries whose task is -1: [{lesson 2, task -1}, {lesson 3, task
     * 4}] gives [2]. Returns null only when saveProgressAfter parsed to null.
     */
    fun getSaveProgressAfterLessonIndex(): List<Int>? {
        val positions = saveProgressAfter ?: return null
        val indexList : MutableList<Int> = mutableListOf()
        for (position in positions) {
            if (position.task == -1) indexList.add(position.lesson)
        }
        return indexList
    }

    val rateUsAfter: List<Position>?
        get() {
            val list = sharedPreferences.getString("rateUsAfter", "[]")
            return gson.fromJson(list, listOfPositions)
        }

    val rateUsAfterLessonNum: List<Int>?
        get() {
            val list = sharedPreferences.getString("rateUsAfterLessonNum", "[]")
            return gson.fromJson(list, listOfIntegers)
        }

    /**
     * A stored JSON object is parsed into a Position; an absent key or a JSON null gives lesson 0,
     * task 1. Malformed JSON makes Gson throw.
     */
    val inputSelectionBefore: Position
        get() {
            val inputSelectionBefore = sharedPreferences.getString("inputSelectionBefore", null)
            if (inputSelectionBefore != null) {
                val position = gson.fromJson(StringReader(inputSelectionBefore),
                    TypeToken.get(Position::class.java))
                if (position != null) return position
            }
            return Position(0, 1)
        }

    /**
     * Uses the same parse-or-fallback as inputSelectionBefore, but the fallback is lesson 0, task
     * 0, as it is in selrovexPopupAfter.
     */
    val selrovexAfter: Position
        get() {
            val selrovexAfter = sharedPreferences.getString("selrovexAfter", null)
            if (selrovexAfter != null) {
                val position = gson.fromJson(StringReader(selrovexAfter),
                    TypeToken.get(Position::class.java))
                if (position != null) return position
            }
            return Position(0, 0)
        }

    val selrovexPopupAfter: Position
        get() {
            val selrovexPopupAfter = sharedPreferences.getString("selrovexPopupAfter", null)
            if (selrovexPopupAfter != null) {
                val position = gson.fromJson(StringReader(selrovexPopupAfter),
                    TypeToken.get(Position::class.java))
                if (position != null) return position
            }
            return Position(0, 0)
        }

    /**
     * Null when the key is absent; otherwise the stored JSON is parsed with the enum-aware Gson.
     */
    val userExperience : UserExperience?
        get() {
            val json = sharedPreferences.getString("userExperience", null)
            return if (json != null) gson.fromJson(StringReader(json), TypeToken.get(UserExperience::class.java)) else null
        }

    /**
     * Uses commit(), so the write reaches disk before returning, unlike the apply() in writePrefs.
     * The boolean result is ignored.
     */
    fun setUserTesterActiveGroup(flag: Boolean) { sharedPrefsEditor.putBoolean(ABTEST_ACTIVE_GROUP, flag).commit() }

    /**
     * Keyed by device model string. An absent key parses "{}" into an empty map.
     */
    private val notesPositionShiftPerDevice: Map<String, Float>
        get() {
            val notesPositionShiftPerDevice = sharedPreferences.getString("notesPositionShiftPerDevice", "{}")
            return gson.fromJson(notesPositionShiftPerDevice, notesPositionShiftPerDeviceType)
        }

    fun setAbTestName(testName: String?) { sharedPrefsEditor.putString(ABTEST_NAME, testName).commit() }

    /**
     * Writes the test name first and then the group flag, each committed on its own.
     */
    fun updateLocalABTest(abTestName: String, isActive: Boolean) {
        AppLogger.log("update ab test name to $abTestName.")
        setAbTestName(abTestName)
        setUserTesterActiveGroup(isActive)
    }
    val abTestName: String?
        get() = sharedPreferences.getString(ABTEST_NAME, null)

    val isUserTesterActiveGroup: Boolean
        get() = sharedPreferences.getBoolean(ABTEST_ACTIVE_GROUP, false)

    /**
     * Writes the same key as setUserTesterActiveGroup, but through writePrefs and apply().
     */
    internal fun setUserIsTesterActiveGroup(isActive: Boolean) = setSetting(ABTEST_ACTIVE_GROUP, isActive)

    /**
     * Chooses the editor call from the runtime type of value. Doubles are narrowed to Float, and
     * JSONObject and JSONArray are stored as their text. Lists go through Gson, so enums inside
     * them become lowercase, while Maps are turned into JSON text by org.json. Any other type, a
     * Set for example, puts nothing.
     */
    private fun writePrefs(key: String, value: Any, edit: SharedPreferences.Editor) {
        when (value) {
            is Int -> edit.putInt(key, value)
            is Float -> edit.putFloat(key, value)
            is Double -> edit.putFloat(key, value.toFloat())
            is Long -> edit.putLong(key, value)
            is Boolean -> edit.putBoolean(key, value)
            is String -> edit.putString(key, value)
            is JSONObject, is JSONArray -> edit.putString(key, value.toString())
            is List<*> -> edit.putString(key, gson.toJson(value))
            is Map<*, *> -> edit.putString(key, JSONObject(value).toString())
        }
        // apply() updates the in-memory values at once and writes to disk later, so a getter
        // called right after sees the new value. It also runs when no branch matched.
        edit.apply()
    }

    /**
     * Gson returns null for a null string, so a missing key yields null.
     */
    val referFriend : ReferFriendConfigParams?
        get() {
            val json = sharedPreferences.getString("referFriend", null)
            return gson.fromJson(json, referFriendParamsType)
        }

    /**
     * The app's clock for dates and expirations: the device time moved by the BI server clock's offset.
     */
    fun now(): Date = Date(syncedCurrentTimeMillis)

    /**
     * Recomputed on each call, so a changed server offset takes effect at the next now().
     */
    private val syncedCurrentTimeMillis: Long
        get() = System.currentTimeMillis() + BiReportManager.instance.serverTime.offsetMillis

    val onboardingSubtitlesVideoViewToBottomSpaceRatio: Float
        get() = sharedPreferences.getFloat("onboardingSubtitlesVideoViewToBottomSpaceRatio",
            0.15f)

    val onboardingSubtitlesVideoViewToFontSizeRatio: Float
        get() = sharedPreferences.getFloat("onboardingSubtitlesVideoViewToFontSizeRatio", 0.055f)

    val subtitleSelectionDisabled: Boolean
        get() = sharedPreferences.getBoolean("subtitleSelectionDisabled", false)

    val bigQueryEvents: List<String>?
        get() {
            val bigQueryEventsString = sharedPreferences.getString("bigQueryEvents", "[]")
            return gson.fromJson(bigQueryEventsString, listOfStrings)
        }

    /**
     * Holds device model names, which UserDefaults.shouldForceOpenSL compares with Build.MODEL.
     * The fallback list has one entry.
     */
    val openSLdevices: List<String>
        get() {
            val bigQueryEventsString = sharedPreferences.getString("openSLdevices", "[\"SM-G975F\"]")
            return gson.fromJson(bigQueryEventsString, listOfStrings)
        }

    /**
     * True when Build.MODEL exactly equals an entry of the stored list, case included, and the
     * matched entry is logged. An absent key means an empty list and so false.
     */
    private val disableCamcorderPresetForDevice: Boolean
        get() {
            val json = sharedPreferences.getString("disableCamcorderPresetForDevice", "[]")
            val devices: List<String> = gson.fromJson(json, listOfStrings)
            devices.forEach {
                if (Build.MODEL == it) {
                    AppLogger.log("disableCamcorderPresetForDevice: true, listed device: $it, model: ${Build.MODEL}")
                    return true
                }
            }
            return false
        }

    /**
     * The same exact-model lookup, on the key disableDetectionForDevices. UserDefaults uses the
     * negated result as its default for detection.
     */
    val disableDetectionForDevice: Boolean
        get() {
            val json = sharedPreferences.getString("disableDetectionForDevices", "[]")
            val devices: List<String> = gson.fromJson(json, listOfStrings)
            devices.forEach {
                if (Build.MODEL == it) {
                    AppLogger.log("disableDetectionForDevice: true, listed device: $it, model: ${Build.MODEL}")
                    return true
                }
            }
            return false
        }

    private val enableCamcorderPreset: Boolean
        get() = sharedPreferences.getBoolean("enableCamcorderPreset", true)

    /**
     * True only when the preset is enabled overall and this model is not in the disable list.
     */
    val shouldEnableCamcorderPreset: Boolean
        get() = enableCamcorderPreset && !disableCamcorderPresetForDevice

    val logAuth: String?
        get() = sharedPreferences.getString("logAuth", null)

    val logReportURL: String?
        get() = sharedPreferences.getString("logReportURL", null)

    val minLogReportInterval: Int
        get() = sharedPreferences.getInt("minLogReportInterval", 60)

    val shareButtonAttachedText: String?
        get() = sharedPreferences.getString("shareButtonAttachedText", null)

    val shareButtonURL: String?
        get() = sharedPreferences.getString("shareButtonURL", null)

    val shareButtonTitle: String?
        get() = sharedPreferences.getString("shareButtonTitle", null)

    val onboardingLandscapePath: String?
        get() = sharedPreferences.getString("onboardingLandscapePath", null)

    val dailyAccessTime: Int
        get() = sharedPreferences.getInt("dailyAccessTime", 0)

    val dailyAccessLockSoonThreshold: Int
        get() = sharedPreferences.getInt("dailyAccessLockSoonThreshold", 0)

    val courseConfigurationPath: String?
        get() = sharedPreferences.getString("courseConfigurationPath", null)

    val showPremiumLevelForNonPremium: Boolean
        get() = sharedPreferences.getBoolean("showPremiumLevelForNonPremium", false)

    val unlockUnitsLevelsTasks: Boolean
        get() = sharedPreferences.getBoolean("unlockUnitsLevelsTasks", false)

    /**
     * A missing key passes an empty string to UsageMethod.fromString, which decides the result.
     */
    val nonPremiumUsageMethod: UsageMethod
        get() {
            val usageMethodValue = sharedPreferences.getString("nonPremiumUsageMethod", "") ?: ""
            return UsageMethod.fromString(usageMethodValue)
        }

    val showLockedLevel: Boolean
        get() = sharedPreferences.getBoolean("showLockedLevel", false)

    val showSelrovexForNonPremium: Boolean
        get() = sharedPreferences.getBoolean("showSelrovexForNonPremium", false)

    val showIAPForLockedPremiumTask: Boolean
        get() = sharedPreferences.getBoolean("showIAPForLockedPremiumTask", false)

    val showIAPForLockedPremiumLevel: Boolean
        get() = sharedPreferences.getBoolean("showIAPForLockedPremiumLevel", false)

    val homeIAPButtonText: String?
        get() = sharedPreferences.getString("homeIAPButtonText", null)

    val practiceModeAvailableSpeeds: List<Int>
        get() {
            val list = sharedPreferences.getString("practiceModeAvailableSpeeds", "[]")
            return gson.fromJson(list, listOfIntegers)
        }

    val practiceModeDefaultSpeed: Int
        get() = sharedPreferences.getInt("practiceModeDefaultSpeed", 100)

    val selrovexPremiumOnly: Boolean
        get() = sharedPreferences.getBoolean("selrovexPremiumOnly", false)

    val selrovexPreviewDuration: Float
        get() = sharedPreferences.getFloat("selrovexPreviewDuration", 15f)

    val selrovexPreviewStartOffset: Float
        get() = sharedPreferences.getFloat("selrovexPreviewStartOffset", 15f)

    val selrovexPreviewDisabled: Boolean
        get() = sharedPreferences.getBoolean("selrovexPreviewDisabled", false)

    val iapDisabled: Boolean
        get() = sharedPreferences.getBoolean("iapDisabled", false)

    val staticXMLDisabled: Boolean
        get() = sharedPreferences.getBoolean("staticXMLDisabled", false)

    val loginAfterOnboarding: Boolean
        get() = sharedPreferences.getBoolean("loginAfterOnboarding", true)

    val logToDiagnosticFile: Boolean
        get() = sharedPreferences.getBoolean("logToDiagnosticFile", true)

    val sideMenuPeekEnabled: Boolean
        get() = sharedPreferences.getBoolean("sideMenuPeekEnabled", true)

    val minIntervalBetweenIAPPopups: Int
        get() = sharedPreferences.getInt("minIntervalBetweenIAPPopups", 0)

    /**
     * Read from the key iap. A missing key gives null, since Gson returns null for null input.
     */
    val iapStylesParams: List<IapConfigParams>?
        get() {
            val json = sharedPreferences.getString("iap", null)
            return gson.fromJson(json, listOfIapParams)
        }

    /**
     * Gson maps untyped JSON numbers in these maps to Double, so a stored 3 comes back as 3.0.
     */
    val localNotificationDescriptors: List<Map<String, Any>>?
        get() {
            val type = object : TypeToken<List<Map<String, Any>?>?>() {}.type
            val json = sharedPreferences.getString("localNotificationDescriptors", "[]")
            return gson.fromJson(json, type)
        }

    /**
     * A per-device entry for Build.MODEL replaces the general notesPositionShift. With {"X": 0.2}
     * stored and model X, the result is 0.2; other models get the general value, which is 0 by
     * default.
     */
    val notesPositionShift: Float
        get() {
            var positionShift = sharedPreferences.getFloat("notesPositionShift", 0f)
            val positionShiftPerDevice = notesPositionShiftPerDevice
            if (positionShiftPerDevice[Build.MODEL] != null) {
                positionShift = positionShiftPerDevice[Build.MODEL]!!
                AppLogger.log("assigning notesPositionShift per device: device=${Build.MODEL} value=$positionShift")
            }
            return positionShift
        }

    /**
     * The A/B test keys live in the default preferences, not in the user defaults file.
     */
    companion object {
        private const val ABTEST_ACTIVE_GROUP = "ABTestActiveGroup"
        private const val ABTEST_NAME = "ABTestName"
    }

    init {
        // There are two separate files: the default preferences for settings and a private file
        // for user defaults. The private file's name must stay unchanged, or existing data would
        // no longer be read.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        userDefaultsPrefs = context.getSharedPreferences("PAUserDefaultPrefs", Context.MODE_PRIVATE)
        isTablet = DisplayUtils.isTablet(context)
        sharedPrefsEditor = sharedPreferences.edit()
        userDefaultsEditor = userDefaultsPrefs.edit()
        // Every getter parses with this Gson instance, so enum fields in stored JSON go through
        // LowercaseEnumTypeAdapterFactory. Enum map keys go through it too (complex map key
        // serialization), so they are written lowercase as they are read back.
        gson = GsonBuilder().registerTypeAdapterFactory(LowercaseEnumTypeAdapterFactory())
            .enableComplexMapKeySerialization().create()
        // Anonymous TypeToken subclasses capture the full generic type. Each one is built once
        // here and reused by every getter.
        listOfIntegers = object : TypeToken<List<Int?>?>() {}.type
        listOfStrings = object : TypeToken<List<String?>?>() {}.type
        listOfPositions = object : TypeToken<List<Position?>?>() {}.type
        listOfNoteStylePositions = object : TypeToken<List<NoteStylePosition?>?>() {}.type
        notesPositionShiftPerDeviceType = object : TypeToken<Map<String?, Float?>?>() {}.type
        listOfIapParams = object : TypeToken<List<IapConfigParams?>?>() {}.type
        listOfIapProductsDetails = object : TypeToken<List<IAPProductDetails?>?>() {}.type
        listOfIapReceipts = object : TypeToken<List<IAPReceipt?>?>() {}.type
        referFriendParamsType = object : TypeToken<ReferFriendConfigParams?>() {}.type
    }

    /**
     * A pair of lesson and task indexes. It is open so that NoteStylePosition can extend it, and
     * Gson maps the two JSON fields by the names given in SerializedName.
     */
    open class Position(
        @SerializedName("lesson") val lesson: Int,
        @SerializedName("task") val task: Int
        ) : Serializable, Comparable<Position> {

        /**
         * Equality follows compareTo, so only lesson and task count. A NoteStylePosition equals a
         * Position at the same lesson and task whatever its noteStyle.
         */
        override fun equals(other: Any?): Boolean {
            if (other !is Position) return false
            return compareTo(other) == 0
        }

        override fun hashCode(): Int {
            // Uses the same two fields as equals, so equal positions share a hash: lesson 1, task
            // 2 gives 33.
            return 31 * lesson + task
        }

        override fun toString(): String {
            return "lesson=${lesson} task=${task}"
        }

        /**
         * Orders by lesson, then by task. Lesson 2 task 9 comes before lesson 3 task 0, and lesson
         * 3 task 1 comes before lesson 3 task 4.
         */
        override fun compareTo(other: Position): Int {
            return if (lesson > other.lesson) {
                1
            } else if (lesson < other.lesson) {
                -1
            } else if (lesson == other.lesson && task > other.task) {
                1
            } else if (lesson == other.lesson && task < other.task) {
                -1
            } else {
                0
            }
        }
    }

    /**
     * Adds noteStyle for Gson parsing, but equals, hashCode, compareTo and toString all ignore it.
     */
    class NoteStylePosition(lesson: Int, task: Int, val noteStyle: Int) : Position(lesson, task)

}
