/*
 * Describes one paywall configuration as parsed by Gson: the triggering action, display options
 * and the purchase items with their periods. The raw action string is mapped to IapAction on every
 * read, and Period.localized turns a period into display text from string resources. Every nested
 * type is Serializable too, as Java serialization of the outer object requires.
 */
package com.galmefen.piano.keyboard.iap.model

import android.content.Context
import com.google.gson.annotations.SerializedName
import logging.AppLogger
import app.ui.getStringByName
import java.io.Serializable

data class IapConfigParams(
    @SerializedName("action")
    val action: String, // see IapAction
    @SerializedName("id")
    val id: String,
    @SerializedName("when")
    val whenX: String?,
    @SerializedName("forceShow")
    val forceShow: Boolean,
    @SerializedName("template")
    val template: Int,
    @SerializedName("style")
    val style: String?,
    @SerializedName("items")
    val items: List<Item>
) : Serializable {

    data class Item(
        @SerializedName("id")
        val id: String?,
        @SerializedName("isTrial")
        val isTrial: Boolean?,
        @SerializedName("trialPeriod")
        val trialPeriod: Period?,
        @SerializedName("period")
        val period: Period?,
    ) : Serializable {

        data class Period(
            @SerializedName("unit")
            val unit: String?,
            @SerializedName("count")
            val count: Int?
        ) : Serializable {

            /**
             * For count 1 and unit day it first tries the resource named _1_day. If that lookup is
             * null or blank, it tries day and puts the count before the translation. If both fail,
             * it logs a warning and returns 1 day untranslated.
             */
            fun localized(context: Context): String {
                // first check the combined key, e.g. _1_day
                var localization = ("_$count" + "_" + unit).getStringByName(context)
                if (localization.isNullOrBlank().not()) return localization!!

                // else combine the count with the translated unit
                localization = unit.toString().getStringByName(context)
                if (localization.isNullOrBlank().not()) return "$count $localization"

                AppLogger.logger.warn("can't find translation for $count $unit")
                return "$count $unit"
            }
        }
    }

    val iapAction: IapAction? get() = IapAction.fromString(action)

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
             * Compares the exact, case-sensitive action text with each constant in declaration
             * order; unknown text yields null, so iapAction is null too.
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
