/*
 * Holds practice speeds; selectedSpeed is the first selected one's speed, else 100.
 */
package com.galmefen.piano.keyboard.troubleshooting.practicemode

data class PracticeModeData(val isHidden: Boolean, val speeds: ArrayList<PracticeModeSpeed>) {

    val selectedSpeed: Int
        get() = speeds.firstOrNull { it.isSelected }?.speed ?: 100
}
