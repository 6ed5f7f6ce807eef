@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package lessons.flow

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.c_2
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.course.model.Lesson
import com.galmefen.piano.keyboard.iap.model.IapConfigParams
import com.galmefen.piano.keyboard.lessons.LessonsFragment
import com.galmefen.piano.keyboard.tasks.player.pausemenu.PauseMenuFragment
import app.network.DeferredTask
import app.troubleshoot.MenuItemState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.internal.SafeCollector
import app.coroutines.ChildJob
import app.coroutines.ChildHandle
import app.coroutines.ChildHandleMap
import kotlin.coroutines.CoroutineContext

/**
 * Kind 0 handles a lesson tap, kind 1 a troubleshoot option choice, and other kinds count
 * coroutine context elements while checking where a flow emits.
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
                val vc = frag.viewController
                val activity = frag.activity

                val action = DeferredTask(frag, l, viewHolder, 4)

                // For premium-locked lessons, IAP opens when configured. The lesson opens only if
                // launchIap returns false and it may be entered. With no activity, nothing
                // happens.
                if (l.isUnavailableBecauseOfPremium && vc.globalSettings.showIAPForLockedPremiumLevel) {
                    if (activity != null && !vc.launchIap(activity, IapConfigParams.IapAction.IAP_PREMIUM_LESSON, l.uid)) {
                        if (l.mayEnter) action.invoke()
                    }
                    return Unit
                }

                // Outside that case, a lesson that may not be entered ignores the tap.
                if (!l.mayEnter) return Unit

                action.invoke()
                return Unit
            }

            1 -> {
                val item = data1 as MenuItemState
                val selectedIndex = data2 as Int
                val frag = self as PauseMenuFragment

                var opposite: MenuItemState? = null

                // The first item with the same itemType, possibly the item itself, receives the
                // same selection.
                frag.troubleShootVc.menuItems.value.forEach {
                    if (opposite == null && item.itemType == it.itemType) {
                        opposite = it
                    }
                }

                item.selectedOptionIndex = selectedIndex
                opposite?.selectedOptionIndex = selectedIndex

                val vc = frag.troubleShootVc

                // True only when every item's selection equals its stored menuSelections entry. A
                // missing entry counts as a mismatch, and an empty list stays true.
                var allSelected = true

                vc.menuItems.value.forEach {
                    val stateSelection = vc.menuSelections[it.itemType]
                    val viewSelection = it.selectedOptionIndex

                    if (stateSelection == null || stateSelection != viewSelection) {
                        allSelected = false
                    }
                }

                // Input is ready when at least one selection differs from the stored state.
                vc.inputReady = !allSelected

                val container = frag.binding.container.root
                val inputView = container.findViewById<ConstraintLayout>(R.id.record_audio)

                val warning = inputView.findViewById<View>(R.id.record_audio_input_warning)
                // The warning and the input layout always receive opposite flags.
                c_2.B(warning, !allSelected)

                val inputLayout = inputView.findViewById<View>(R.id.record_audio_input_layout)
                c_2.B(inputLayout, allSelected)
                return Unit
            }

            else -> {
                val i = data1 as Int
                val flow = self as SafeCollector<*>
                val e = data2 as CoroutineContext.Element
                val key = e.key

                // The fold counts elements and checks each one against the collector's own
                // context.
                val contextEl = flow.collectContext[key]

                // From the emitting job, the walk climbs ChildJob parents until it reaches the
                // collecting job or a job that is not a ChildJob. Ending anywhere else raises the
                // error.
                if (key === Job) {
                    // The emitting job must be the collecting job or one of its descendants
                    val errInitLoc = contextEl as Job?
                    val e1 = e as Job?

                    var new: Job? = e1

                    while (new != null) {
                        if (new === errInitLoc || new !is ChildJob) break

                        val h = ChildHandleMap.parentHandleUpdater.get(new) as ChildHandle?
                        new = h?.parent
                    }

                    if (new !== errInitLoc) {
                        error(
                            "Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of $new, expected child of $errInitLoc.\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'"
                        )
                    }
                    // A matched Job is counted only when the collect context holds one. If both
                    // are null, i is unchanged.
                    return if (errInitLoc != null) i + 1 else i
                } else {
                    // Any other element must be the very instance from the collect context. A
                    // different instance returns Int.MIN_VALUE instead of a count.
                    if (e !== contextEl) return Int.MIN_VALUE

                    return i + 1
                }
            }
        }
    }
}
