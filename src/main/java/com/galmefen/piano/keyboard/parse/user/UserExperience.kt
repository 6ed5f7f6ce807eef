package com.galmefen.piano.keyboard.parse.user

import a4.b_2
import com.galmefen.piano.keyboard.config.GlobalSettings

class UserExperience : ArrayList<UserExperience.UserExperienceItem>() {
    /**
     * Every field defaults to null, so an item that lacks any of these keys still constructs.
     */
    data class UserExperienceItem(@field:b_2("level") val level: Int? = null,
    @field:b_2("autoStart") val autoStart: GlobalSettings.Position? = null,
    @field:b_2("revealProgressToLevel") val revealProgressToLevel: Int? = null)
}
