package com.galmefen.piano.keyboard.iap.model

import android.content.Context
import app.json.JsonFieldName
import logging.AppLogger
import app.ui.StringResources
import java.io.Serializable

data class IapConfigParams(
    @JsonFieldName("action")
    val action: String, // see IapAction
    @JsonFieldName("id")
    val id: String,
    @JsonFieldName("when")
    val whenX: String?,
    @JsonFieldName("forceShow")
    val forceShow: Boolean,
    @JsonFieldName("template")
    val template: Int,
    @JsonFieldName("style")
    val style: String?,
    @JsonFieldName("items")
    val items: List<Item>
) : Serializable {

    data class Item(
        @JsonFieldName("id")
        val id: String?,
        @JsonFieldName("isTrial")
        val isTrial: Boolean?,
        @JsonFieldName("trialPeriod")
        val trialPeriod: Period?,
        @JsonFieldName("period")
        val period: Period?,
    ) : Serializable {

        data class Period(
            @JsonFieldName("unit")
            val unit: String?,
            @JsonFieldName("count")
            val count: Int?
        ) {

            fun localized(context: Context): String {
                // first check the combined key, e.g. _1_day
                var localization = StringResources.getStringByName(context, "_$count" + "_" + unit)
                if (localization.isNullOrBlank().not()) return localization!!

                // else combine the count with the translated unit
                localization = StringResources.getStringByName(context, unit.toString())
                // For example, count 3 and unit "month" become "3 " plus the translation of
                // "month".
                if (localization.isNullOrBlank().not()) return "$count $localization"

                AppLogger.logger.warn("can't find translation for $count $unit")
                // This is the untranslated fallback, so a null count or unit shows up as the text
                // "null".
                return "$count $unit"
            }
        }
    }

    fun getIapAction(): IapAction? = IapAction.fromString(action)

    enum class IapAction(val action: String) {
        UPGRADE_CLICKED("upgradeClicked"),
        IAP_PREMIUM_LESSON("premiumLessonSelect"),
        IAP_PREMIUM_TASK("premiumTaskSelect"),
        IAP_PREMIUM_SONG("premiumSongSelect"),
        IAP_PREMIUM_SELROVEX("premiumSelrovexSelect"),
        APP_LAUNCH("appLaunch"),
        ON_BOARDING("onBoarding"),
        IAP_TIME_LOCK("timeLockSelect"),
        IAP_FF_TASK("fastForwardSelect");

        companion object {
            /**
             * Matching is exact and case-sensitive; an unknown action string gives null rather
             * than an error.
             */
            fun fromString(action: String): IapAction? {
                for (value in values()) {
                    if (value.action == action)
                        return value
                }

                return null
            }
        }
    }
}
