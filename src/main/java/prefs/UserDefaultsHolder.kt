package prefs

import com.galmefen.piano.keyboard.config.UserDefaults

/**
 * Hands the app's one [UserDefaults] to the Parse user state, which the component builds with it.
 */
class UserDefaultsHolder(val userDefaults: UserDefaults)
