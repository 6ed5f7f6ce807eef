package com.galmefen.piano.keyboard.parse.user

/**
 * Log tag for this file; private, so visible only here.
 */
private const val TAG = "User"
