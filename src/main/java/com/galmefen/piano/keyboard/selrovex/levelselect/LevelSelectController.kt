package com.galmefen.piano.keyboard.selrovex.levelselect

import app.selrovex.SelrovexManager
import com.galmefen.piano.keyboard.config.UserDefaults

/**
 * What the level selection works with: the songbook manager that filters the songs by level and
 * the user defaults that keep the chosen level.
 */
class LevelSelectController {
    lateinit var selrovexManager: SelrovexManager
    lateinit var userDefaults: UserDefaults
}
