/*
 * Attaches one throwable to another as suppressed, using Throwable.addSuppressed when the SDK
 * level is unknown or at least 19, and the base class's way below that.
 */
package app.exceptions

import platform.BaseSuppressionStrategy

open class SuppressionAwareStrategy : BaseSuppressionStrategy {

    constructor() : super(0)

    // The argument is ignored.
    constructor(i: Int) : super(0)

    final override fun attachSuppressed(
        cause: Throwable,
        exception: Throwable
    ) {
        val sdkInt = SdkVersion.sdkInt
        if (sdkInt == null || sdkInt >= 19) {
            cause.addSuppressed(exception)
        } else {
            super.attachSuppressed(cause, exception)
        }
    }
}
