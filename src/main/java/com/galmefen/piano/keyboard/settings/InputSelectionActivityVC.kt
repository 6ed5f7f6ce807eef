/*
 * Marks a tapped input option as selected, stores its source type in user defaults and sends an
 * analytics event with that type's number.
 */
package com.galmefen.piano.keyboard.settings

import android.view.View
import analytics.AnalyticsLogger
import analytics.AnalyticsEvent
import app.di.AppComponent
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.PAApp

class InputSelectionActivityVC {
    lateinit var userDefaults: UserDefaults

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so the lateinit
     * field is set before inputSourceStore below reads it.
     */
    init {
        userDefaults = (PAApp.component as AppComponent).userDefaultsProvider.get()
    }

    private val inputSourceStore = userDefaults

    fun selectInputItem(item: View) {
        // The custom option view also refreshes and redraws itself; other views only get the
        // selected flag.
        if (item is InputSettingOptionView) {
            item.apply {
                isSelected = true
                refreshSelection()
                invalidate()
            }
        } else {
            item.isSelected = true
        }

        (item.tag as? InputSourceType)?.let { sourceType ->
            inputSourceStore.inputSourceType = sourceType
            AnalyticsLogger.send(AnalyticsEvent("inputSourceSelected", 15).put("inputSource", sourceType.intValue()))
        }
    }

    /** The screen's BI events. */
    object ViewOutput {
        /** An option was picked again; value tells whether it was the on-screen keys (no keyboard). */
        fun InputOptionRetaped(value: Boolean): AnalyticsEvent =
            AnalyticsEvent("inputOptionRetaped", 15).put("value", value)
    }

    enum class InputSourceType {
        MIDI,
        ACOUSTIC,
        NONE;

        fun intValue(): Int {
            return when (this) {
                MIDI -> 1
                ACOUSTIC -> 2
                NONE -> 3
            }
        }

        companion object {
            override fun toString(): String {
                return super.toString().lowercase()
            }
        }
    }
}
