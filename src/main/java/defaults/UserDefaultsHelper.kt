package defaults

import com.galmefen.piano.keyboard.config.UserDefaults

/** The UserDefaults that onboarding's answers store in. */
class UserDefaultsHelper(val userDefaults: UserDefaults)
