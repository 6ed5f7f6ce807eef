/*
 * Holds a Gson-deserialized list of per-level experience entries. Each field defaults to null, so
 * keys missing from the JSON stay null.
 */
package com.galmefen.piano.keyboard.parse.user

import com.google.gson.annotations.SerializedName
import com.galmefen.piano.keyboard.config.GlobalSettings

class UserExperience : ArrayList<UserExperience.UserExperienceItem>() {
    data class UserExperienceItem(@field:SerializedName("level") val level: Int? = null,
    @field:SerializedName("autoStart") val autoStart: GlobalSettings.Position? = null,
    @field:SerializedName("revealProgressToLevel") val revealProgressToLevel: Int? = null)
}
