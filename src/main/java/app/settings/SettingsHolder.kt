/*
 * Plain pair of GlobalSettings and UserDefaults passed around together, with no behavior.
 */
package app.settings

import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults

class SettingsHolder(
    @JvmField val globalSettings: GlobalSettings,
    @JvmField val userDefaults: UserDefaults,
)
