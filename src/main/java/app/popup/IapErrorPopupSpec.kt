/*
 * Describes an error popup's text, buttons and behaviour for ItemProvider, built from either an
 * IapErrorPopupType or raw title and message resources. The type-based constructor copies the
 * type's actions into id and payload, which then act as the positive and negative button
 * resources. The other constructors store a text prefix as the type instead. generateNewId2
 * derives id from the resources and rebuilds payload as prefix plus id.
 */
package app.popup

import android.app.Dialog
import app.intent.DefaultsHelper
import app.update2.ItemProvider
import app.audio.SoundEffectPlayer.Sound
import com.galmefen.piano.keyboard.iap.IapErrorPopupType

class IapErrorPopupSpec private constructor(
    private val type: Any,
    private val titleRes: Int,
    private val descriptionRes: Int
) : ItemProvider {
    private var id = Int.MIN_VALUE
    /**
     * getNegativeButtonRes returns this only while it is an Int; the empty string or a generated
     * id string yields null.
     */
    private var payload: Any? = ""

    constructor(type: IapErrorPopupType) : this(
        type = type,
        titleRes = type.title,
        descriptionRes = type.description
    ) {
        this.id = type.positiveAction
        this.payload = type.negativeAction
    }

    /**
     * Int.MIN_VALUE selects the Int-prefix overload below, so type becomes an empty string.
     */
    constructor(titleRes: Int, descriptionRes: Int) : this(Int.MIN_VALUE, titleRes, descriptionRes)

    // The prefix is left out of generated ids when it is Int.MIN_VALUE.
    constructor(idPrefix: Int, titleRes: Int, descriptionRes: Int) : this(
        type = if (idPrefix != Int.MIN_VALUE) "$idPrefix/" else "",
        titleRes = titleRes,
        descriptionRes = descriptionRes
    )

    // Style resource of the popup.
    override fun themeRes() = 2132017976

    override val title: String? = null

    override fun getTitleRes() = titleRes

    override fun subtitle(): String? = null

    override fun getMessageRes() = descriptionRes

    override fun primaryButtonText(): String? = null

    override fun animationRes(): Int? = null

    override fun getNegativeButtonRes(): Int? = payload as? Int

    override val icon: Int? = null

    /**
     * Stays Int.MIN_VALUE until the type constructor or generateNewId2 sets it.
     */
    override fun getPositiveButtonRes(): Int = id

    override fun tabletScale(): Float = 1.0f

    override fun hasSecondaryButton() = DefaultsHelper.hasSecondaryButton(this)

    override fun cancelable(): Boolean = true

    override fun animatedEntrance() = false

    override fun loopAnimation() = false

    override fun sound(): Sound? = null

    /**
     * Closes the dialog, then runs the type's action.
     */
    override fun onPositiveClick(dialog: Dialog) {
        // Specs built with a String type have no action, so they only dismiss.
        dialog.dismiss()
        (type as? IapErrorPopupType)?.onAction(dialog.context)
    }

    override fun showBackgroundAnimation() = false

    override fun onNegativeClick(dialog: Dialog) = dialog.dismiss()

    fun generateNewId2() {
        // The first call sets id to titleRes, and later calls add descriptionRes. For example,
        // with prefix 5, title 10 and description 3, two calls give ids 10 then 13 and payloads
        // "5/10" then "5/13".
        id = if (id == Int.MIN_VALUE) titleRes else id + descriptionRes
        payload = type as String + id
    }

    /**
     * Ensures the id has been generated.
     */
    fun ensureIdGenerated() {
        // Throws IllegalStateException while id is still Int.MIN_VALUE.
        check(id != Int.MIN_VALUE) { "generateNewId() must be called before retrieving ids." }
    }
}
