/*
 * Describes display configuration read from JSON with Gson. A top-level holder wraps a list of
 * styles. Each style carries texts, colours, resize factors, close, audio and timer settings, and
 * a list of items. Every class implements Serializable, so a whole parsed tree can be serialized
 * as one object. Two enums sit alongside: one maps lowercase period names to units, and the other
 * lists literal token strings.
 */
package com.galmefen.piano.keyboard.iap.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Locale

/**
 * styles is nullable, so JSON without a "styles" key yields null rather than an empty list, and
 * readers must handle both cases.
 */
data class IapStylesData(
	@SerializedName("styles")
	val styles: List<Style>?
): Serializable {
	/**
	 * Every property is nullable except id. Gson does not enforce Kotlin nullability, so a missing
	 * "id" key still leaves id null at runtime. Resize factors and closeStyle are boxed nullable
	 * numbers, so an absent key means null, not zero.
	 */
	data class Style(
		@SerializedName("id")
		val id: String,
		@SerializedName("bgImageResourceId")
		val bgImageResourceId: String?,
		@SerializedName("pageTitleText")
		val pageTitleText: String?,
		@SerializedName("titleText")
		val titleText: String?,
		@SerializedName("titleTextColor")
		val titleTextColor: String?,
		@SerializedName("titleTextResizeFactor")
		val titleTextResizeFactor: Float?,
		@SerializedName("subtitleText")
		val subtitleText: String?,
		@SerializedName("subtitleTextResizeFactor")
		val subtitleTextResizeFactor: Float?,
		@SerializedName("familyShareText")
		val familyShareText: String?,
		@SerializedName("closeStyle")
		val closeStyle: Int?,
		@SerializedName("closeText")
		val closeText: String?,
		@SerializedName("mainButtonResizeFactor")
		val mainButtonResizeFactor: Float?,
		@SerializedName("mainButtonText")
		val mainButtonText: String?,
		@SerializedName("mainButtonTextColor")
		val mainButtonTextColor: String?,
		@SerializedName("mainButtonBGColor")
		val mainButtonBGColor: String?,
		@SerializedName("mainButtonSubTitleText")
		val mainButtonSubtitleText: String?,
		@SerializedName("mainButtonSubtitleTextColor")
		val mainButtonSubtitleTextColor: String?,
		@SerializedName("mainButtonSubtitleTextResizeFactor")
		val mainButtonSubtitleTextResizeFactor: Float?,
		@SerializedName("items")
		val items: List<Item>?,
		@SerializedName("timer")
		val timer: Timer?,
		@SerializedName("mainButtonTextBelow")
		val mainButtonTextBelow: String?,
		@SerializedName("mainButtonTextBelowColor")
		val mainButtonTextBelowColor: String?,
		@SerializedName("restoreText")
		val restoreText: String?,
		@SerializedName("finePrint")
		val finePrint: String?,
		@SerializedName("audioInitialResourceId")
		val audioInitialResourceId: String?,
		@SerializedName("audioRepeatFileName")
		val audioRepeatFileName: String?,
		@SerializedName("bullets")
		val bullets: List<String>?,
		@SerializedName("benefits")
		val benefits: List<String>?,
		@SerializedName("periodTitle")
		val periodTitle: String?
	): Serializable {
		// Unlike Style, several properties here are var, so their text and colour values can be
		// rewritten after parsing. Because they are constructor properties, those changes also
		// affect equals and hashCode.
		data class Item(
			@SerializedName("mainBorderColor")
			var mainBorderColor: String?,
			@SerializedName("mainText")
			var mainText: String?,
			@SerializedName("mainTextColor")
			var mainTextColor: String?,
			@SerializedName("mainTextResizeFactor")
			var mainTextResizeFactor: Float?,
			@SerializedName("secondaryText")
			var secondaryText: String?,
			@SerializedName("secondaryTextColor")
			var secondaryTextColor: String?,
			@SerializedName("secondaryTextResizeFactor")
			var secondaryTextResizeFactor: Float?,
			@SerializedName("buttonTextAbove")
			val buttonTextAbove: String?,
			@SerializedName("buttonText")
			val buttonText: String?,
			@SerializedName("buttonSubtitleText")
			var buttonSubtitleText: String?,
			@SerializedName("buttonTextBelow")
			var buttonTextBelow: String?,
			@SerializedName("buttonTextBelowColor")
			val buttonTextBelowColor: String?,
			@SerializedName("buttonTextBelowResizeFactor")
			val buttonTextBelowResizeFactor: Float?,
			@SerializedName("labelText")
			val labelText: String?,
			@SerializedName("labelTextColor")
			val labelTextColor: String?,
			@SerializedName("labelTextResizeFactor")
			val labelTextResizeFactor: Float?,
			@SerializedName("labelBGColor")
			val labelBGColor: String?,
			@SerializedName("discount")
			val discount: Int?,
			@SerializedName("primary")
			val primary: Int?,
			@SerializedName("mainButtonSubtitleText")
			var mainBtnSubtitleText: String?,
			@SerializedName("mainButtonSubtitleTextColor")
			val mainBtnSubtitleColor: String?,
			@SerializedName("buttonSubtitleTextResizeFactor")
			val mainBtnSubtitleResizeFactor: Float?,
			@SerializedName("mainButtonTextAbove")
			var mainButtonTextAbove: String?,
			@SerializedName("mainButtonTextAboveColor")
			val mainButtonTextAboveColor: String?,
			@SerializedName("mainButtonTextAboveResizeFactor")
			val mainButtonTextAboveResizeFactor: Float?
		): Serializable {
			// productId is declared in the body, so it is left out of equals, hashCode, toString
			// and copy. Two items that differ only in productId compare equal, and copy() resets
			// it to null. It has no SerializedName, so Gson maps it by its field name.
			var productId: String? = null
		}

		// The JSON key for expiringcolor is all lowercase, unlike the camelCase keys used
		// elsewhere.
		data class Timer(
			@SerializedName("textAbove")
			val textAbove: String?,
			@SerializedName("color")
			val color: String?,
			@SerializedName("expiringcolor")
			val expiringcolor: String?
		): Serializable
	}
	enum class PeriodUnit {
		DAY, MONTH, MONTHS, YEAR;
		companion object {
			/**
			 * Matches by exact equality against the lowercased constant name, so the input must
			 * already be lowercase. For example, "months" gives MONTHS, while "Month", "monthly"
			 * and a null argument all give null. Locale.ENGLISH keeps the lowercase form
			 * independent of the device locale.
			 */
			fun fromString(period: String?): PeriodUnit? {
				return PeriodUnit.values().firstOrNull {
					it.name.lowercase(Locale.ENGLISH)==period
				}
			}
		}
	}
	
	/**
	 * Each constant holds its full literal token, pipes included, so any match must use value
	 * rather than name. For example, PRICE_MONTHLY's token ends in PRICE_MONTH, not in its own
	 * constant name.
	 */
	enum class ReplaceableContent(val value: String) {
		PRICE("|FBM:PRICE|"),
		PRICE_MONTHLY("|FBM:PRICE_MONTH|"),
		PERIOD("|FBM:PERIOD|"),
		PRICE_PERIOD("|FBM:PRICE_PERIOD|"),
		PERIOD_SHORT("|FBM:PERIOD_SHORT|"),
		MONTH_COUNT("|FBM:MONTH_COUNT|"),
		MONTHLY("|FBM:MONTHLY|"),
		MONTHLY_SHORT("|FBM:MONTHLY_SHORT|"),
		PRICE_DISCOUNT("|FBM:PRICE_DISCOUNT|"),
		TRIAL_PERIOD("|FBM:TRIAL_PERIOD|"),
		TRIAL_PERIOD_SHORT("|FBM:TRIAL_PERIOD_SHORT|"),
		MINUTES("|FBM:MINUTES|")
	}
}
