package app.factory

import android.content.Context
import android.content.Intent
import com.galmefen.piano.keyboard.settings.InputSelectionActivity

/**
 * Builds the intents of the app's screens by [kind]: 6 is the input selection (the side menu's
 * settings), with no extras.
 */
object IntentFactory {

    fun createIntent(context: Context, argument: Any?, kind: Int): Intent = when (kind) {
        6 -> Intent(context, InputSelectionActivity::class.java)
        else -> throw IllegalArgumentException("No intent of kind $kind")
    }
}
