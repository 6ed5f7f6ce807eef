package com.galmefen.piano.keyboard.config

// Keys of user defaults values

/**
 * Key of the current version code of the app.
 */
private const val CURRENT_VERSION_CODE: String = "currentVersionCode"

/**
 * The stored string, not the constant name, is the preference key. Changing a value orphans data
 * saved under the old one. These keys are public, unlike most below.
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
 * The stored key "ists" does not match the constant name. Search saved preferences by the string.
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
 * The stored text is "prevLaunchDate" although the constant says timestamp. Keep it to read
 * existing data.
 */
internal const val PREV_LAUNCH_TIMESTAMP = "prevLaunchDate"
internal const val BACKUP_PROGRESS_SHOWN_AFTER_LESSON_END = "backupProgressShownAfterLessonEnd"
internal const val BACKUP_PROGRESS_SHOWN_AFTER_TASK_END = "backupProgressShownAfterTaskEnd"
internal const val NOTE_STYLE_SHOWN_AFTER_LESSON_END = "noteStyleShownAfterLessonEnd"
internal const val NOTE_STYLE_SHOWN_AFTER_TASK_END = "noteStyleShownAfterTaskEnd"
internal const val RATE_US_SHOWN_AFTER_LESSON_END = "rateUsShownAfterLessonEnd"
internal const val RATE_US_SHOWN_AFTER_TASK_END = "rateUsShownAfterTaskEnd"
/**
 * Unlike its neighbour, the stored key has no "iap" prefix.
 */
internal const val IAP_SHOW_SUBSCRIPTION_HOLD_RECOVER_MESSAGE = "showSubscriptionHoldRecoverMessage"
internal const val IAP_HOLD_START_TIME = "iapHoldStartTime"
internal const val IAP_LAST_SHOWN_POPUP_TIME = "lastShownIapPopupTime"
/**
 * The stored key starts with "account", not "iap". Search by the string, not the constant name.
 */
internal const val IAP_HOLD_SUBSCRIPTION_POPOVER_PRESENTED_FOR_LAUNCH =
    "accountHoldPopoverPresentedForLaunch"
internal const val DID_SEE_COMMUNITY = "didSeeCommunity"
internal const val COMMUNITY_LAUNCH_COUNT = "communityLaunchCount"
internal const val PLAYBACK_SPEED = "playbackSpeed"
internal const val LAUNCH_COUNT = "launchCount"
internal const val STATIC_XML_INTRO_MESSAGE_DISPLAY_COUNT = "staticXMLIntroMessageCount"
internal const val IN_PRACTICE_MODE = "inPracticeMode"
/**
 * Public, with a short stored key "wspb" that differs from the constant name.
 */
const val WAS_SELROVEX_PRESENTED_BOOL = "wspb"
