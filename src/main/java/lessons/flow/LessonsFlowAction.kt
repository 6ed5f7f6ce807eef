/*
 * A two-argument callback whose kind picks one of two branches, and whose self is cast to the
 * fragment that branch needs. Kind 0 takes a lesson and its row holder, then offers a purchase or
 * opens the lesson through a DeferredTask. Any other kind takes a troubleshoot menu item and a
 * chosen option index. It stores that index, compares every item with the recorded selections and
 * toggles the recording input views. Both branches return Unit.
 */
package lessons.flow

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.ViewUtils
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.course.model.Lesson
import com.galmefen.piano.keyboard.iap.model.IapConfigParams
import com.galmefen.piano.keyboard.lessons.LessonsFragment
import com.galmefen.piano.keyboard.tasks.player.pausemenu.PauseMenuFragment
import app.network.DeferredTask
import app.troubleshoot.MenuItemState

/**
 * Kind 0 handles a lesson tap, kind 1 a troubleshoot option choice. (The first commit's other
 * kinds were a copy of kotlinx.coroutines' flow context check; the library holds it.)
 */
class LessonsFlowAction(val self: Any, val kind: Int)
    : (Any?, Any?)
    -> Any? {
    override fun invoke(data1: Any?, data2: Any?): Any? {
        when (kind) {
            0 -> {
                val l = data1 as Lesson
                val viewHolder = data2 as LessonViewHolder
                val frag = self as LessonsFragment
                val vc = frag.vc
                val activity = frag.activity

                // The DeferredTask is built up front but only runs on the paths below that allow
                // entry.
                val action = DeferredTask(frag, l, viewHolder, 4)

                // Premium-locked lessons with this setting on never reach the plain entry path.
                // The purchase screen is offered, and the lesson opens only when launchIap returns
                // false and mayEnter holds. With no activity, nothing happens.
                if (l.isUnavailableBecauseOfPremium && vc.globalSettings.showIAPForLockedPremiumLevel) {
                    if (activity != null && !vc.launchIap(activity, IapConfigParams.IapAction.IAP_PREMIUM_LESSON, l.uid)) {
                        if (l.mayEnter) action.invoke()
                    }
                    return Unit
                }

                if (!l.mayEnter) return Unit

                action.invoke()
                return Unit
            }

            else -> {
                val item = data1 as MenuItemState
                val selectedIndex = data2 as Int
                val frag = self as PauseMenuFragment

                // The first list item with the same itemType gets the chosen index as well.
                var opposite: MenuItemState? = null

                (frag.troubleShootVc.menuItems.value as List<MenuItemState>).forEach {
                    if (opposite == null && item.itemType == it.itemType) {
                        opposite = it
                    }
                }

                item.selectedOptionIndex = selectedIndex
                opposite?.selectedOptionIndex = selectedIndex

                val vc = frag.troubleShootVc

                // allSelected stays true only if every item's selectedOptionIndex equals its entry
                // in menuSelections; a missing entry counts as a mismatch.
                var allSelected = true

                (vc.menuItems.value as List<MenuItemState>).forEach {
                    val stateSelection = vc.menuSelections[it.itemType]
                    val viewSelection = it.selectedOptionIndex

                    if (stateSelection == null || stateSelection != viewSelection) {
                        allSelected = false
                    }
                }

                vc.inputReady = !allSelected

                val container = frag.binding.root
                val inputView = container.findViewById<ConstraintLayout>(R.id.record_audio)

                val warning = inputView.findViewById<View>(R.id.record_audio_input_warning)
                // The warning shows on a mismatch and the input layout on a full match, so exactly
                // one of the two is visible.
                ViewUtils.setVisibleOrGone(warning, !allSelected)

                val inputLayout = inputView.findViewById<View>(R.id.record_audio_input_layout)
                ViewUtils.setVisibleOrGone(inputLayout, allSelected)
                return Unit
            }

        }
    }
}
