package actions

import android.os.Bundle
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragmentVC.Categories
import com.galmefen.piano.keyboard.tasks.navigation.TaskNavigationOverlayFragment
import com.galmefen.piano.keyboard.tasks.summary.TaskSummaryFragment
import utils.FragmentUtils

/**
 * A no-argument action on [target], chosen by [kind]: kind 1 shows the navigation overlay (retry,
 * next or exit, as its category has them) over a task summary once its second phase is in place; the other kinds run
 * [target] itself, a no-argument function (a wrapped end action).
 */
class CallbackAction(val target: Any?, val kind: Int) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (kind) {
            1 -> {
                val fragment = target as TaskSummaryFragment
                val activity = fragment.activity ?: return
                // The overlay picks its buttons from the summary's category.
                val overlay = TaskNavigationOverlayFragment()
                overlay.arguments = Bundle().apply {
                    putString("argctgr", fragment.vc.category.value)
                }
                // The academy gets retry and next, other sections retry and exit, as the overlay's enter transition.
                overlay.callbacks.add { view ->
                    if (fragment.vc.category == Categories.ACADEMY) {
                        overlay.setSecondOverlayVisible(view, true)
                        overlay.setFirstOverlayVisible(view, true)
                    } else {
                        overlay.setThirdOverlayVisible(view, true)
                        overlay.setFourthOverlayVisible(view, true)
                    }
                }
                FragmentUtils.addFragment(activity, overlay, R.id.task_navigation_overlay_container)
            }
            else -> (target as () -> Any?).invoke()
        }
    }
}
