package analytics

import com.galmefen.piano.keyboard.PAApp

/**
 * Holds the application instance.
 */
class AppContextHolder(val app: PAApp)
