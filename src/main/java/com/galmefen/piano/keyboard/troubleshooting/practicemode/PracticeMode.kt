package com.galmefen.piano.keyboard.troubleshooting.practicemode

/**
 * The app-wide practice-mode switch: the pause menu turns it on, the player reads it to build a
 * queue without audio and static music and to end in the practice overlay.
 */
object PracticeMode {
    @JvmStatic
    var isPracticeMode = false
}
