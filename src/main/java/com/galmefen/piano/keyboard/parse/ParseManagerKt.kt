package com.galmefen.piano.keyboard.parse

/**
 * Log tag for this file; each file keeps its own private TAG.
 */
private const val TAG = "ParseManager"
