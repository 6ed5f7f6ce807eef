package app.ui

import android.content.Context
import com.galmefen.piano.keyboard.iap.model.IapStylesData

/**
 * Looks up the string resource named by this string.
 * Returns null if the string resource cannot be resolved.
 */
fun String.getStringByName(context: Context): String? {
    // getIdentifier returns 0 for an unknown name, and getString(0) throws. The catch turns that
    // into null.
    return try {
        val identifier =
            context.resources.getIdentifier(
                this,
                "string",
                context.packageName,
            )
        context.resources.getString(identifier)
    } catch (e: Exception) {
        null
    }
}

/**
 * Replaces a token placeholder with the actual value.
 */
fun String.replacePlaceholder(
    replace: IapStylesData.ReplaceableContent,
    with: String,
) = replace(replace.value, with)
