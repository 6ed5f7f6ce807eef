package com.galmefen.piano.keyboard.usage

import java.util.Locale

/**
 * How non-premium use is limited: by lessons or by daily time. Read from the remote config by
 * GlobalSettings.nonPremiumUsageMethod.
 */
enum class UsageMethod {
    LESSON,
    TIME;

    companion object {
        fun fromString(typeString: String): UsageMethod {
            return try {
                // Upper-cases with Locale.US so that "time" maps to TIME whatever the device
                // locale is. Unknown values map to LESSON.
                valueOf(typeString.uppercase(Locale.US))
            } catch (e: IllegalArgumentException) {
                LESSON
            }
        }
    }
}
