package app.contract

import android.content.Context
import android.content.Intent
import com.google.android.exoplayer2.P_2

abstract class ActivityResultContract<I, O> {
    /**
     * Returns null by default, meaning no result is available without launching createIntent.
     */
    open fun getSynchronousResult(
        context: Context,
        input: I,
    ): P_2? = null

    /**
     * Creates the intent to launch for the given input.
     *
     * @param input onto which to base the intent.
     * @return a new intent built using the given input.
     */
    abstract fun createIntent(context: Context, input: I): Intent

    /**
     * Converts a result code and intent to the returned object.
     *
     * @param resultCode the result code to convert
     * @param intent the result intent, if any
     * @return the object generated from `resultCode` and `intent`.
     */
    abstract fun parseResult(resultCode: Int, intent: Intent?): O?
}
