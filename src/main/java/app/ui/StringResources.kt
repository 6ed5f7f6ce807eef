package app.ui

import com.galmefen.piano.keyboard.iap.model.IapStylesData

/** Texts from the config and the resources, with their placeholders filled. */
object StringResources {

    /** [text] with every [placeholder] (such as `|FBM:MINUTES|`) replaced by [value]. */
    @JvmStatic
    fun replacePlaceholder(text: String, placeholder: IapStylesData.ReplaceableContent, value: String): String =
        text.replace(placeholder.value, value)
}
