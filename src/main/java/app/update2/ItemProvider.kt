package app.update2

import android.app.Dialog
import app.audio.SoundEffectPlayer.Sound
import app.intent.DefaultsHelper
import com.galmefen.piano.keyboard.R

/**
 * The content of a popover ([app.popover.PopoverDialog]): its texts (a string, else a string
 * resource), icon or animation, theme, buttons and what they do, and how it enters. The defaults are the
 * plain popover's: no animation or sound, the content theme, cancelable, the second button closing it.
 */
interface ItemProvider {
    /** The title; null takes [getTitleRes]. */
    val title: String? get() = null

    fun getTitleRes(): Int?

    /** The text under the title; null takes [getMessageRes]. */
    fun subtitle(): String? = null

    fun getMessageRes(): Int?

    /** The main button's text; null takes [getPositiveButtonRes]. */
    fun primaryButtonText(): String? = null

    fun getPositiveButtonRes(): Int?

    /** The second button's text; no second button when null (see [hasSecondaryButton]). */
    fun getNegativeButtonRes(): Int? = null

    /** A drawable shown above the texts, when there is no [animationRes]. */
    val icon: Int?

    /** A Lottie animation (raw resource) shown above the texts; it wins over [icon]. */
    fun animationRes(): Int? = null

    fun themeRes(): Int = R.style.PopoverContentTheme

    /** A sound played when the animation starts. */
    fun sound(): Sound? = null

    /** The popover's size factor on tablets (1 = the phone's share of the screen). */
    fun tabletScale(): Float = 1f

    fun cancelable(): Boolean = true

    /** The popover enters through an intro animation before its panel pops in. */
    fun animatedEntrance(): Boolean = false

    fun loopAnimation(): Boolean = false

    fun showBackgroundAnimation(): Boolean = true

    fun hasSecondaryButton(): Boolean = DefaultsHelper.hasSecondaryButton(this)

    /** The main button was tapped. */
    fun onPositiveClick(dialog: Dialog)

    /** The second button was tapped. */
    fun onNegativeClick(dialog: Dialog) = dialog.dismiss()

    fun defaultTitle(): String? = DefaultsHelper.text(getTitleRes())

    fun defaultSubtitle(): String? = DefaultsHelper.text(getMessageRes())

    fun defaultPrimaryButtonText(): String? = DefaultsHelper.text(getPositiveButtonRes())

    fun secondaryButtonText(): String? = DefaultsHelper.text(getNegativeButtonRes())
}
