package app.popup2

import android.app.Dialog

import app.audio.SoundEffectPlayer
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.usage.UsageManager

import common.Utils

import dialog.PopupDialog

import dialogstyle.PopupStyle

import handlers.ActionDispatcher

import kotlin.jvm.functions.Function0

import listeners.ActivityCallback

import logging.AppLogger

import popup.PopupConfig

/**
 * Multi-purpose callback: [kind] selects the behaviour, [target] holds the object it acts on.
 */
class DelegateHolder : PopupConfig {
    @JvmField
    val kind: Int

    @JvmField
    val target: Any?

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    override fun getThemeRes(): Int {
        return 2132017977
    }

    override fun getTitleRes(): Int? {
        return 2131951742
    }

    override fun getImageScale(): Float {
        return 1.2f
    }

    override fun hasPositiveButton(): Boolean {
        return true
    }

    override fun hasNegativeButton(): Boolean {
        return true
    }

    override fun onNegativeClick(dialog: Dialog) {
        dialog.dismiss()
    }

    fun presentDailyTimeOver(activity: androidx.fragment.app.L_2, iapContext: String) {
        AppLogger.instance.log("Presenting DailyTimeOver popup.")
        (target as UsageManager).reportTimeOutPopover()
        val dialog = PopupDialog(PopupStyle(Utils.isLandscape(activity) || Utils.isTablet(activity)), activity, null)
        PopupDialog.configureButtons(dialog, null, ActionDispatcher(this, activity, iapContext, 9), ActivityCallback(activity, 2), 1)
        dialog.show()
    }

    override fun getPositiveButtonRes(): Int? {
        return 2131951744
    }

    override fun getSubtitle(): String? {
        return null
    }

    override fun getAnimationRes(): Int? {
        return 2131886099
    }

    override fun getIcon(): Int? {
        return null
    }

    override fun getTitle(): String? {
        return null
    }

    override fun showsCloseButton(): Boolean {
        return false
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun isCancelable(): Boolean {
        return true
    }

    override fun getSound(): SoundEffectPlayer.Sound {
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

    override fun getMessage(): String? {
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
