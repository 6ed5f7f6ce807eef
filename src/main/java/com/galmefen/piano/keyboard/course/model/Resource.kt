package com.galmefen.piano.keyboard.course.model

import java.util.Locale

open class Resource(
    val uid: String,
    val type: Type,
    // flag specifies that all media content of the resource is already downloaded to device storage
    val prefetched: Boolean,
    // indicates that this resource contains localized version of the media content and subtitles
    // map of Language code vs LocalizeContent
    val localizations: Map<String, LocalizeContent>? = null,
    // video resource can be displayed as image for preview or selection etc.
    // String represents lowercase of Subtype enum value -  image/background/icon/thumbnail
    val subtype: Subtype? = null
) {
    enum class Type {
        TEXT,
        AUDIO,
        VIDEO,
        MUSIC,
        IMAGE
        ;

        companion object {
            /**
             * Matching ignores case; an unknown name yields null instead of throwing.
             */
            fun fromString(typeString: String): Type? {
                return try {
                    valueOf(typeString.uppercase(Locale.ROOT))
                } catch (e: IllegalArgumentException) {
                    null
                }
            }
        }
    }

    enum class Subtype {
        IMAGE,
        BACKGROUND,
        ICON,
        THUMBNAIL
        ;

        companion object {
            /**
             * Matching ignores case; an unknown name yields null instead of throwing.
             */
            fun fromString(subtypeString: String): Subtype? {
                return try {
                    valueOf(subtypeString.uppercase(Locale.ROOT))
                } catch (e: IllegalArgumentException) {
                    null
                }
            }
        }
    }

    /**
     * Uppercased to match keys such as "EN"; e.g. a German default locale gives "DE".
     */
    private fun getDeviceDefLang(): String {
        return Locale.getDefault().language.uppercase(Locale.ROOT)
    }
    private fun getLocalizedContent(): LocalizeContent? {
        // Falls back to "EN" when the device language has no entry; null if neither exists.
        return localizations?.get(getDeviceDefLang()) ?: localizations?.get("EN")
    }

    /**
     * True if any localization, not only the device-language one, lists subtitles for this
     * language.
     */
    private fun areSubtitlesAvailable(language: String): Boolean {
        if (language.isBlank()) return false
        val lang = language.uppercase(Locale.ROOT)
        return localizations?.filter {
            it.value.subtitles?.contains(lang) ?: false
        }?.isNotEmpty() ?: false
    }
    val localizedContentPath: String?
        get() {
        return getLocalizedContent()?.contentPath
    }

    fun getLocalizedDuration(): Float {
        // 0 when there is no matching content or it has no duration.
        return getLocalizedContent()?.duration ?: 0f
    }

    val localizedSubtitlesPath: String?
        get() {
        val lang = availableSubtitlesLang
        // Null when the chosen content has no subtitles for that language.
        return getLocalizedContent()?.subtitles?.get(lang)
    }

    val localizedText: String?
        get() {
        return localizedText(getDeviceDefLang()) ?: localizedText("EN")
    }

    val availableSubtitlesLang: String
        get() {
        return if (areSubtitlesAvailable(getDeviceDefLang())) getDeviceDefLang() else "EN"
    }

    /**
     * The language is used as the key unchanged, unlike the subtitle check, so callers pass the
     * uppercase code.
     */
    fun localizedText(language: String): String? {
        return if (language.isBlank()) {
            null
        } else {
            localizations?.get(language)?.text
        }
    }

    override fun toString(): String {
        return "$type [$uid]"
    }
}
