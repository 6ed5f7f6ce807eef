/*
 * An observer callback for the lessons fragment, where kind decides how data is read. Kind 0
 * receives the lesson list, trims it to the last available level index from the settings, stores
 * it in levels and rebuilds the adapter. Kind 1 receives a Boolean and only rebuilds the adapter.
 * Any other kind receives an IapStatus, shows the hold popovers, sets isRevealing and hands a kind
 * 1 LessonsRevealAction to the activity's purchase-complete popup.
 */
package lessons.flow

import app.popover.RecoverHoldPopoverModel
import com.galmefen.piano.keyboard.common.PABaseActivity
import app.iap.IapManager
import com.galmefen.piano.keyboard.lessons.LessonsFragment
import com.galmefen.piano.keyboard.course.model.Lesson
import app.popover.PopoverDialog
import logging.AppLogger
import app.popover.PopoverContent

class LessonsVmObserver(val owner: LessonsFragment, val kind: Int) : (Any?) -> Unit {
    override fun invoke(data: Any?) {
        val b = owner
        when (kind) {
            0 -> {
                var levels = data as List<Lesson>
                val logger = AppLogger.tree
                logger.tag("LessonsFragment")
                logger.debug("onChanged [lessons vm]")
                val vc = b.vc
                if (levels.isNotEmpty()) {
                    val lastAvailableLevel = vc.globalSettings.lastAvailableLevelIndex
                    // The list is trimmed only when the setting is non-negative and below the last
                    // index. take(n + 1) keeps indices 0 to n, so 3 on ten lessons keeps indices 0 to 3.
                    if (lastAvailableLevel < levels.lastIndex && lastAvailableLevel >= 0) {
                        levels = levels.take(lastAvailableLevel + 1)
                    }
                }
                vc.levels = levels
                b.setupAdapter()
            }
            1 -> {
                // The cast only checks the type; the value itself goes unused.
                data as Boolean
                val logger = AppLogger.tree
                logger.tag("LessonsFragment")
                logger.debug("onChanged [iap vm]")
                b.setupAdapter()
            }

            else -> {
                val status = data as IapManager.IapStatus
                val logger = AppLogger.tree
                logger.tag("LessonsFragment")
                logger.debug("iapStatus: $status")
                val vc = b.vc
                val activity = b.activity

                // With no activity, or one that is finishing, no popover is shown, but the reveal
                // flag below is still set.
                if (activity != null && !activity.isFinishing) {
                    when (status) {
                        IapManager.IapStatus.ACCOUNT_HOLD -> {
                            // The account-hold popover appears at most once, since the flag is set
                            // after it is shown. The recover-hold popover appears on every
                            // RECOVER_HOLD status.
                            if (!vc.userDefaults.shouldPresentAccountHoldPopover) {
                                PopoverDialog(PopoverContent(12), activity, null).let {
                                    it.configure()
                                    it.show()
                                }
                                vc.userDefaults.shouldPresentAccountHoldPopover = true
                            }
                        }

                        IapManager.IapStatus.RECOVER_HOLD -> {
                            PopoverDialog(RecoverHoldPopoverModel(vc.iapManager), activity, null).let {
                                it.configure()
                                it.show()
                            }
                        }

                        IapManager.IapStatus.NONE -> {}
                    }
                }

                // isRevealing is true whenever circleAnimArgs is non-empty; LessonsRevealAction
                // and LessonsScrollAction both read it.
                b.isRevealing = b.circleAnimArgs.isNotEmpty()
                val c = b.activity ?: return
                // An activity that is not a PABaseActivity gets no purchase-complete popup and no
                // reveal callback.
                val activity2 = c as? PABaseActivity
                if (activity2 != null) {
                    val flowAction = LessonsRevealAction(b, c, 1)
                    activity2.showIapCompletePopupIfNeeded(c.intent, status, flowAction)
                }
            }
        }
    }
}
