package com.galmefen.piano.keyboard.bi

/**
 * The BI names the screens report with: where an IAP screen or a login was opened from and how a
 * song is played. [value] is the name sent in the events.
 */
object BIManager {

    enum class IapContext(val value: String) {
        APP_LAUNCH("app_launch"),
        ON_BOARDING("on_boarding"),
        SIDE_MENU("side_menu"),
        TOP_BAR("top_bar"),
        TOP_BAR_SELROVEX("top_bar_selrovex"),
        UNLOCK_SELROVEX_POPUP("unlock_selrovex_popup"),
        USAGE_LOCK_SCREEN("usage_lock_screen"),
        USAGE_NEW_DAY("usage_new_day")
    }

    enum class LoginContext(val value: String) {
        SAVE_YOUR_PROGRESS("save_your_progress")
    }

    enum class SongPlayMode(val value: String) {
        STATIC("static"),
        DYNAMIC("dynamic")
    }
}
