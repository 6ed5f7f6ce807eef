/*
 * Exception helpers: one records a suppressed throwable unless it is the same object, the other
 * renders a stack trace as text.
 */
package app.stdlib

import java.io.PrintWriter
import java.io.StringWriter

fun addSuppressed(e: Throwable, suppressed: Throwable) {
    if (e !== suppressed) {
        W5.c_2.a.a(e, suppressed)
    }
}

inline fun Throwable.stackTraceToString(): String {
    StringWriter().let { sw ->
        PrintWriter(sw).let { pw ->
            printStackTrace(pw)
            pw.flush()
        }
        return sw.toString()
    }
}
