/*
 * Lists three onboarding variants, each carrying a fixed integer value.
 */
package com.galmefen.piano.keyboard.boarding

enum class OnBoardingType(val value: Int) {
    DEFAULT_LANDSCAPE(1), DEFAULT_PORTRAIT(2), CHAT(3)
}
