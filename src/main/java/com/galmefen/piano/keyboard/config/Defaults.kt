/*
 * Compile-time fallback constants: asset and log file names, audio sample rate and buffer size,
 * cache folder names, section identifiers, star score thresholds, BI timing and batch limits, and
 * layout ratios. Because they are const, each value is inlined where it is used.
 */
package com.galmefen.piano.keyboard.config

/**
 * Default values that could be used as fallbacks.
 */
internal object Defaults {
    const val PA_LOG_FILE_NAME = "app.log"
    const val PA_SUPPORT_MAIL = "support@app.example"

    const val DEFAULT_PIANO_SOUND_FONT_FILE_NAME = "defaultSoundfont.sf2"
    const val FULL_PIANO_SOUND_FONT_FILE_NAME = "defaultSoundfont_full.sf2"

    const val DEFAULT_AUDIO_SAMPLE_RATE = 44100
    const val DEFAULT_AUDIO_BUFFER_SIZE = 256

    const val CONFIG_KEY = "d_R # s_5 a q z_8_z * D l_T_L U 2 f_9 1"

    const val RESOURCES_CACHE_FOLDER_NAME = "resources"
    const val SOUND_FONT_CACHE_FOLDER_NAME = "soundfonts"

    const val ONBOARDING = "onboarding"
    const val PRACTICE = "practice"
    const val SELROVEX = "selrovex"
    const val ACADEMY = "academy"

    /**
     * The thresholds are listed two, three, one; in ascending order they are 0.75, 0.85 and 0.95.
     */
    const val TWO_STARS_SCORE_THRESHOLD = 0.85f
    const val THREE_STARS_SCORE_THRESHOLD = 0.95f
    const val ONE_STAR_SCORE_THRESHOLD = 0.75f
    const val ABORT_TASK_THRESHOLD = 0.1f

    // Events loggers
    const val KIBANA_LOG_TAG = "PianoEduAndroid"

    // Bi events
    const val BI_REPORT_INTERVAL = 19
    /**
     * GlobalSettings uses its own literals 19, 20 and 10 as its BI fallbacks, so editing these
     * constants does not change what its getters return.
     */
    const val BI_IDLE_TIME_BETWEEN_SESSIONS: Int = 20
    const val BI_MAX_REPORT_EVENTS = 10

    // String values
    const val NOT_AVAILABLE ="N/A"

    // JSON
    const val JSON = "application/json; charset=utf-8"

    // Languages / Countries
    const val DEFAULT_LANGUAGE_CODE = "EN"
    const val DEFAULT_COUNTRY_CODE = "UNKNOWN"

    // Selrovex
    const val SELROVEX_NUM_OF_COLUMNS = 2

    const val SHOW_KEY_LETTER_FOR_MAX_NOTE_STYLE_DEFAULT = 3

    /**
     * Both are fractions of screen width: a 1000 px wide screen gives a 440 px side menu and 49 px
     * of start padding.
     */
    const val SIDE_MENU_WIDTH_TO_SCREEN_WIDTH_RATIO = 0.44
    const val SIDE_MENU_START_PADDING_TO_SCREEN_WIDTH_RATIO = 0.049

    // WebView JS app interface keys
    const val WEB_VIEW_JS_POST_MESSAGE_MAIL = "mail"

    const val WEB_VIEW_JS_APP_INTERFACE_NAME = "appInterface"
}
