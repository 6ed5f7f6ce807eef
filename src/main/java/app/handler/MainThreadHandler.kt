/*
 * Builds one handler on the main looper when the companion is first loaded and keeps it in a
 * HandlerWrapper; createHandler chooses by API level how to get an asynchronous handler.
 */
package app.handler

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

abstract class MainThreadHandler {
    companion object {
        /**
         * If building the handler throws, the error is swallowed and the field stays null, so
         * users must allow for a missing handler.
         */
        private val sMainThreadHandler: HandlerWrapper? = runCatching {
            HandlerWrapper(createHandler(Looper.getMainLooper()), false)
        }.getOrElse {
            null
        }

        /**
         * Creates an asynchronous handler for the looper, falling back to a
         * plain handler when the asynchronous constructor is not available.
         */
        @JvmStatic
        fun createHandler(looper: Looper): Handler {
            // From API 28 the static createAsync factory is called through reflection; exceptions
            // from it are not caught in this method.
            if (Build.VERSION.SDK_INT >= 28) {
                return Handler::class.java.getDeclaredMethod(
                    "createAsync",
                    Looper::class.java
                ).invoke(
                    null as Any?, looper
                ) as Handler
            } else {
                try {
                    // Below API 28, this looks up the three-argument constructor, whose final true
                    // asks for asynchronous messages.
                    val ctor = Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType
                    )
                    return ctor.newInstance(looper, null, true)
                } catch (e: NoSuchMethodException) {
                    // Without that constructor, a plain handler on the same looper is returned.
                    return Handler(looper)
                }
            }
        }

        @Volatile
        private var choreographer: Choreographer? = null
    }
}
