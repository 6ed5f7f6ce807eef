package app.intent

import app.update2.ItemProvider
import com.galmefen.piano.keyboard.PAApp

/**
 * The default parts of a popover's content ([ItemProvider]): a second button exactly when it has a
 * text, and texts looked up from their string resources.
 */
object DefaultsHelper {

    @JvmStatic
    fun hasSecondaryButton(provider: ItemProvider): Boolean = provider.getNegativeButtonRes() != null

    /** The string of [resId] in the app's language, or null without one. */
    @JvmStatic
    fun text(resId: Int?): String? = resId?.let { PAApp.component.appContext.getString(it) }
}
