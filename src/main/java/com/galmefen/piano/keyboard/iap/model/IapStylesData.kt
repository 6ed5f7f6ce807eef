package com.galmefen.piano.keyboard.iap.model

import json.JsonFieldName
import java.io.Serializable
import java.util.Locale

/**
 * Every nested type is Serializable too, since Java serialization of this object walks the whole
 * graph.
 */
data class IapStylesData(
	@JsonFieldName("styles")
	val styles: List<Style>?
): Serializable {
	/**
	 * Only id is non-nullable; every other field may be null.
	 */
	data class Style(
		@JsonFieldName("id")
		val id: String,
		@JsonFieldName("bgImageResourceId")
		val bgImageResourceId: String?,
		@JsonFieldName("pageTitleText")
		val pageTitleText: String?,
		@JsonFieldName("titleText")
		val titleText: String?,
		@JsonFieldName("titleTextColor")
		val titleTextColor: String?,
		@JsonFieldName("titleTextResizeFactor")
		val titleTextResizeFactor: Float?,
		@JsonFieldName("subtitleText")
		val subtitleText: String?,
		@JsonFieldName("subtitleTextResizeFactor")
		val subtitleTextResizeFactor: Float?,
		@JsonFieldName("familyShareText")
		val familyShareText: String?,
		@JsonFieldName("closeStyle")
		val closeStyle: Int?,
		@JsonFieldName("closeText")
		val closeText: String?,
		@JsonFieldName("mainButtonResizeFactor")
		val mainButtonResizeFactor: Float?,
		@JsonFieldName("mainButtonText")
		val mainButtonText: String?,
		@JsonFieldName("mainButtonTextColor")
		val mainButtonTextColor: String?,
		@JsonFieldName("mainButtonBGColor")
		val mainButtonBGColor: String?,
		@JsonFieldName("mainButtonSubTitleText")
		val mainButtonSubtitleText: String?,
		@JsonFieldName("mainButtonSubtitleTextColor")
		val mainButtonSubtitleTextColor: String?,
		@JsonFieldName("mainButtonSubtitleTextResizeFactor")
		val mainButtonSubtitleTextResizeFactor: Float?,
		@JsonFieldName("items")
		val items: List<Item>?,
		@JsonFieldName("timer")
		val timer: Timer?,
		@JsonFieldName("mainButtonTextBelow")
		val mainButtonTextBelow: String?,
		@JsonFieldName("mainButtonTextBelowColor")
		val mainButtonTextBelowColor: String?,
		@JsonFieldName("restoreText")
		val restoreText: String?,
		@JsonFieldName("finePrint")
		val finePrint: String?,
		@JsonFieldName("audioInitialResourceId")
		val audioInitialResourceId: String?,
		@JsonFieldName("audioRepeatFileName")
		val audioRepeatFileName: String?,
		@JsonFieldName("bullets")
		val bullets: List<String>?,
		@JsonFieldName("benefits")
		val benefits: List<String>?,
		@JsonFieldName("periodTitle")
		val periodTitle: String?
	): Serializable {
		// Several fields are var and may be changed after creation; because they are constructor
		// properties, changing one changes hashCode, so an item should not be kept as a hash key
		// across such changes.
		data class Item(
			@JsonFieldName("mainBorderColor")
			var mainBorderColor: String?,
			@JsonFieldName("mainText")
			var mainText: String?,
			@JsonFieldName("mainTextColor")
			var mainTextColor: String?,
			@JsonFieldName("mainTextResizeFactor")
			var mainTextResizeFactor: Float?,
			@JsonFieldName("secondaryText")
			var secondaryText: String?,
			@JsonFieldName("secondaryTextColor")
			var secondaryTextColor: String?,
			@JsonFieldName("secondaryTextResizeFactor")
			var secondaryTextResizeFactor: Float?,
			@JsonFieldName("buttonTextAbove")
			val buttonTextAbove: String?,
			@JsonFieldName("buttonText")
			val buttonText: String?,
			@JsonFieldName("buttonSubtitleText")
			var buttonSubtitleText: String?,
			@JsonFieldName("buttonTextBelow")
			var buttonTextBelow: String?,
			@JsonFieldName("buttonTextBelowColor")
			val buttonTextBelowColor: String?,
			@JsonFieldName("buttonTextBelowResizeFactor")
			val buttonTextBelowResizeFactor: Float?,
			@JsonFieldName("labelText")
			val labelText: String?,
			@JsonFieldName("labelTextColor")
			val labelTextColor: String?,
			@JsonFieldName("labelTextResizeFactor")
			val labelTextResizeFactor: Float?,
			@JsonFieldName("labelBGColor")
			val labelBGColor: String?,
			@JsonFieldName("discount")
			val discount: Int?,
			@JsonFieldName("primary")
			val primary: Int?,
			@JsonFieldName("mainButtonSubtitleText")
			var mainBtnSubtitleText: String?,
			@JsonFieldName("mainButtonSubtitleTextColor")
			val mainBtnSubtitleColor: String?,
			@JsonFieldName("buttonSubtitleTextResizeFactor")
			val mainBtnSubtitleResizeFactor: Float?,
			@JsonFieldName("mainButtonTextAbove")
			var mainButtonTextAbove: String?,
			@JsonFieldName("mainButtonTextAboveColor")
			val mainButtonTextAboveColor: String?,
			@JsonFieldName("mainButtonTextAboveResizeFactor")
			val mainButtonTextAboveResizeFactor: Float?
		): Serializable {
			// Declared outside the constructor, so it takes no part in equals, hashCode or
			// toString, and copy() returns an item whose productId is null again.
			var productId: String? = null
		}

		data class Timer(
			@JsonFieldName("textAbove")
			val textAbove: String?,
			@JsonFieldName("color")
			val color: String?,
			@JsonFieldName("expiringcolor")
			val expiringcolor: String?
		): Serializable
	}
	enum class PeriodUnit {
		DAY, MONTH, MONTHS, YEAR;
		companion object {
			fun fromString(period: String?): PeriodUnit? {
				return PeriodUnit.values().firstOrNull {
					// Matching is exact against the lowercased enum name, so "month" gives MONTH,
					// "months" gives MONTHS, while "Month", "" or null give null. Locale.ENGLISH
					// keeps the lowercasing the same on every device locale.
					it.name.lowercase(Locale.ENGLISH)==period
				}
			}
		}
	}
	
	/**
	 * Each token ends with its own closing pipe, so "|FBM:PRICE|" is never a substring of
	 * "|FBM:PRICE_MONTH|" or "|FBM:PRICE_PERIOD|". Keep new values unique and pipe-terminated so
	 * one token cannot match inside another.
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
