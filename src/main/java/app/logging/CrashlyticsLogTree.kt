/*
 * Forwards Timber log calls to Firebase Crashlytics: a call with a throwable records it as a
 * non-fatal exception, and any other call adds a "priority/tag: message" line.
 */
package app.logging

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

class CrashlyticsLogTree : Timber.Tree() {

    private val minLevel = Log.VERBOSE

    override fun log(
        priority: Int,
        tag: String?,
        message: String,
        throwable: Throwable?,
    ) {
        if (priority < minLevel) return
        // When a throwable is present, the message and tag are not sent.
        if (throwable != null) {
            FirebaseCrashlytics.getInstance().recordException(throwable)
        } else {
            FirebaseCrashlytics.getInstance().log("$priority/$tag: $message")
        }
    }
}
