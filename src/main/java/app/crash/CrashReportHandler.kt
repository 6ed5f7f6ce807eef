/*
 * Handles uncaught exceptions by scanning the thrown exception and its causes for a stack frame
 * that passes h0_2.o. On the first match it reports the original exception once. It then passes
 * the crash on to previousHandler when one is set.
 */
package app.crash

import androidx.datastore.preferences.protobuf.h0_2
import com.facebook.internal.instrument.InstrumentData

class CrashReportHandler(
    val previousHandler: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {

  override fun uncaughtException(t: Thread, e: Throwable) {
    val initialCause: Throwable = e
    var cause: Throwable? = initialCause
    var previous: Throwable? = null
    // Walks the cause chain and reports the crash once if any frame matches
    causeLoop@ while (cause != null && cause !== previous) {

      for (elem in cause.stackTrace) {
        if (h0_2.o(elem)) {
          H1.h_2.l(e)
          O3.b_2.b(e, InstrumentData.Type.CrashReport).b()
          break@causeLoop
        }
      }
      // Stops the walk if a cause is its own cause.
      previous = cause
      cause = cause.cause
    }

    previousHandler?.uncaughtException(t, e)
  }

  companion object {
    @JvmField
    val errorReporter = I3.e_2(27)

    @JvmField
    var instance: CrashReportHandler? = null
  }
}
