/*
 * The parts taken out of UsageManager.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 290-306 of the first commit's UsageManager.kt
    enum class UsageMethod {
        LESSON,
        TIME;

        companion object {
            fun fromString(typeString: String): UsageMethod {
                return try {
                    // Upper-cases with Locale.US so that "time" maps to TIME whatever the device
                    // locale is. Unknown values map to LESSON.
                    valueOf(typeString.toUpperCase(Locale.US))
                } catch (e: IllegalArgumentException) {
                    LESSON
                }
            }
        }
    }

