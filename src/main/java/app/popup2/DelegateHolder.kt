package app.popup2

import android.app.Dialog

import app.audio.SoundEffectPlayer
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.usage.UsageManager

import app.core.DisplayUtils

import app.popover.PopoverDialog

import app.ui2.DialogConfig

import app.network.DeferredTask


import app.backup.ActivityAction
import androidx.fragment.app.FragmentActivity

import logging.AppLogger

import app.update2.ItemProvider

/**
 * Multi-purpose callback: [kind] selects the behaviour, [target] holds the object it acts on.
 */
class DelegateHolder : ItemProvider {
    @JvmField
    val kind: Int

    @JvmField
    val target: Any?

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    override fun themeRes(): Int {
        return 2132017977
    }

    override fun getTitleRes(): Int? {
        return 2131951742
    }

    override fun tabletScale(): Float {
        return 1.2f
    }

    fun hasPositiveButton(): Boolean {
        return true
    }

    override fun hasSecondaryButton(): Boolean {
        return true
    }

    override fun onNegativeClick(dialog: Dialog) {
        dialog.dismiss()
    }

    fun presentDailyTimeOver(activity: FragmentActivity, iapContext: String) {
        AppLogger.instance.log("Presenting DailyTimeOver popup.")
        (target as UsageManager).reportTimeOutPopover()
        val dialog = PopoverDialog(DialogConfig(DisplayUtils.isLandscapeDisplay(activity) || DisplayUtils.isTablet(activity)), activity, null)
        PopoverDialog.configure(dialog, null, { DeferredTask(this, activity, iapContext, 9).invoke() }, { ActivityAction(activity, 2).invoke() })
        dialog.show()
    }

    override fun getPositiveButtonRes(): Int? {
        return 2131951744
    }

    fun getSubtitle(): String? {
        return null
    }

    override fun animationRes(): Int? {
        return 2131886099
    }

    override val icon: Int?
        get() = null

    override val title: String?
        get() = null

    fun showsCloseButton(): Boolean {
        return false
    }

    fun isFullScreen(): Boolean {
        return false
    }

    override fun cancelable(): Boolean {
        return true
    }

    override fun sound(): SoundEffectPlayer.Sound {
        return SoundEffectPlayer.Sound.SELROVEX_UNLOCKED_POPUP
    }

    override fun onPositiveClick(dialog: Dialog) {
        dialog.dismiss()
        (target as Function0<*>).invoke()
    }

    override fun getNegativeButtonRes(): Int? {
        return 2131951745
    }

    override fun getMessageRes(): Int? {
        return 2131951743
    }

    override fun subtitle(): String? {
        return null
    }

    constructor(globalSettings: GlobalSettings) {
        kind = 6
        target = globalSettings
    }

    constructor(positiveAction: Function0<*>) {
        kind = 17
        target = positiveAction
    }

    constructor(usageManager: UsageManager) {
        kind = 19
        target = usageManager
    }
}
