package com.galmefen.piano.keyboard.config

/**
 * Package names of other apps.
 */
object DefaultsHelper {
    /**
     * Each value must equal the other app's package name exactly.
     */
    const val PIANO_PACKAGE_NAME = "com.example.piano"
    const val GALMEFEN_PACKAGE_NAME = "com.example.karaoke"
}
