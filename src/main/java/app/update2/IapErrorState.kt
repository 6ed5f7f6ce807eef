package app.update2

import com.galmefen.piano.keyboard.config.GlobalSettings

/**
 * The paywall's error popups over the app's run: whether [settings] turn them on, and whether one
 * was already shown (after which every further failure shows the "failed again" popup).
 */
class IapErrorState(val settings: GlobalSettings) {
    var errorShown: Boolean = false
}
