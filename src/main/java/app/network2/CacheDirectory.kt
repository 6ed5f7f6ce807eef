/*
 * Holds the app's external cache directory path as a string.
 */
package app.network2

import com.galmefen.piano.keyboard.PAApp

class CacheDirectory constructor(val context: PAApp) {
    val cacheDir = context.externalCacheDir.toString()
}
