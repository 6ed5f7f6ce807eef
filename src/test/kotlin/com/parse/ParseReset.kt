package com.parse

/** Parse's process-wide state, dropped between the tests' applications (a phone builds one a process). */
object ParseReset {
    fun reset() {
        Parse.eventuallyQueue = null
        if (Parse.isInitialized()) Parse.destroy()
    }
}
