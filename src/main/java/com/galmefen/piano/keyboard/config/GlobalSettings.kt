package com.galmefen.piano.keyboard.config

/**
 * Name of the preferences file. Renaming it leaves previously stored values unreachable.
 */
private const val USER_DEFAULTS_SHARED_PREFS_NAME = "PAUserDefaultPrefs"
