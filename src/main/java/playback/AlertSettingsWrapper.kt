package playback

import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.troubleshooting.practicemode.PracticeMode

/**
 * The playback speed setting, in percent of the score's tempo: while practice mode is on, the
 * speed the user picked in the practice menu (the config's default speed until one is picked),
 * otherwise 100. One instance for the app (AppComponent.speedProvider()).
 */
class AlertSettingsWrapper(private val settings: GlobalSettings, private val userDefaults: UserDefaults) {

    fun getSpeed(): Int {
        if (!PracticeMode.isPracticeMode) return 100
        val userSpeed = userDefaults.playbackSpeed
        return if (userSpeed > 0) userSpeed else settings.practiceModeDefaultSpeed
    }

    fun speedPercent(): Int = getSpeed()
}
