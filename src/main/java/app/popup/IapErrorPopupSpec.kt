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
    /**
     * Int.MIN_VALUE marks that no id exists yet; generateNewId2 and ensureIdGenerated both test
     * for it.
     */
    private var id = Int.MIN_VALUE
    private var payload: Any? = ""

    /**
     * Only this constructor stores an IapErrorPopupType in type; the others store a String prefix.
     */
    constructor(type: IapErrorPopupType) : this(
        type = type,
        titleRes = type.title,
        descriptionRes = type.description
    ) {
        this.id = type.positiveAction
        this.payload = type.negativeAction
    }

    constructor(titleRes: Int, descriptionRes: Int) : this(Int.MIN_VALUE, titleRes, descriptionRes)

    // The prefix is left out of generated ids when it is Int.MIN_VALUE.
    constructor(idPrefix: Int, titleRes: Int, descriptionRes: Int) : this(
        type = if (idPrefix != Int.MIN_VALUE) "$idPrefix/" else "",
        titleRes = titleRes,
        descriptionRes = descriptionRes
    )

    // Style resource of the popup.
    override fun getTheme() = 2132017976

    override fun getTitle(): String? = null

    override fun getTitleRes() = titleRes

    override fun getMessage(): String? = null

    override fun getDescription() = descriptionRes

    override fun getSubtitle(): String? = null

    override fun getSubtitleRes(): Int? = null

    override fun getValue(): Int? = payload as Int?

    override fun getIcon(): Int? = null

    override fun getId(): Int = id

    override fun getAlpha(): Float = 1.0f

    override fun isDismissible() = DefaultsHelper.isDismissible(this)

    override fun isCancelable(): Boolean = true

    override fun hasCustomContent() = false

    override fun hasNegativeAction() = false

    override fun getSoundEffect(): Sound? = null

    /**
     * isDismissOnAction is false, so this call is what closes the dialog before the type's action
     * runs.
     */
    override fun onPositiveAction(dialog: Dialog) {
        dialog.dismiss()
        (type as IapErrorPopupType).onAction(dialog.context)
    }

    override fun isDismissOnAction() = false

    override fun onCancel(dialog: Dialog) = dialog.dismiss()

    /**
     * The first call sets id to titleRes and later calls add descriptionRes. With titleRes 10,
     * descriptionRes 3 and prefix 5, this gives 10, 13, 16 and payloads "5/10", "5/13", "5/16".
     */
    fun generateNewId2() {
        id = if (id == Int.MIN_VALUE) titleRes else id + descriptionRes
        payload = type as String + id
    }

    /**
     * Ensures the id has been generated.
     */
    fun ensureIdGenerated() {
        check(id != Int.MIN_VALUE) { "generateNewId() must be called before retrieving ids." }
    }
}
