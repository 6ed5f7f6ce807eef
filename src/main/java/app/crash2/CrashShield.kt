/*
 * Marks an object tracked when a crash is reported while enabled, holding it weakly so it can
 * still be collected, and logs and saves a report only when app logging is on.
 */
package app.crash2

import app.util.CommonUtils
import com.facebook.internal.instrument.InstrumentData.Type
import crashlog.CrashLogger
import facebookauth.AppContextHolder
import java.util.Collections
import java.util.WeakHashMap

object CrashShield {

    var enabled = false

    val trackedObjects: MutableSet<Any> = Collections.newSetFromMap(WeakHashMap<Any, Boolean>())

    fun reportCrash(obj: Any, throwable: Throwable) {
        if (!enabled) return

        trackedObjects.add(obj)

        if (AppContextHolder.isLoggingEnabled()) {
            CrashLogger.log(throwable)
            CommonUtils.createLogReport(throwable, Type.CrashShield).save()
        }
    }

    fun isTracked(obj: Any): Boolean {
        return obj in trackedObjects
    }
}
