/*
 * Observer reused for two UI reactions selected by kind. Kind 0 forwards a Boolean to an optional
 * callback, then shows the activity's update popup when the value is false and dismisses it when
 * true and showing. Any other kind recomputes the drawer notification badge of a top navigation
 * fragment from a side-menu model, animating the row container before toggling visibility.
 */
package app.dispatch

import android.view.KeyEvent
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import app.home.drawer.HomeSideMenuViewModel
import com.galmefen.piano.keyboard.common.PABaseActivity
import com.galmefen.piano.keyboard.common.topnavbar.TopNavBarFragment
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragmentVC.SecondaryItemId
import androidx.transition.TransitionManager

class StateObserver(val target: Any?, val view: KeyEvent.Callback, val kind: Int) : Observer<Any?> {
    override fun onChanged(o: Any?) {
        when (kind) {
            0 -> {
                val z: Boolean = o as Boolean
                val function1: Function1<Boolean, kotlin.Unit>? = target as Function1<Boolean, kotlin.Unit>?
                function1?.invoke(z)

                val popupPresenter = (view as PABaseActivity).popupPresenter
                if (!z) {
                    val updatePresenter = popupPresenter.updatePresenter
                    updatePresenter?.show()
                } else {
                    if (popupPresenter.updatePresenter?.isShowing == true) { popupPresenter.updatePresenter?.dismiss() }
                }
            }
            else -> {
                val myData: HomeSideMenuViewModel? = o as HomeSideMenuViewModel?

                val fragment = target as TopNavBarFragment

                // A null model leaves the badge as it is.
                if (myData == null) return

                // The badge shows when an enabled item is visible (other than community) or has a warning
                val hasActiveSecondaryItems = myData.buildSecondaryItems().any { secondaryItem ->
                    when {
                        // Disabled is checked first, so a disabled item never counts even when
                        // visible or warning; a visible COMMUNITY item without a warning falls
                        // through to false.
                        secondaryItem.isDisabled -> false
                        secondaryItem.visible && secondaryItem.id != SecondaryItemId.COMMUNITY -> true
                        secondaryItem.showInputWarning -> true
                        else -> false
                    }
                }

                val binding = fragment.binding
                // The transition must begin before the visibility change so that the container
                // animates it.
                TransitionManager.beginDelayedTransition(binding.rowOne.container as LinearLayout, null)

                val imageViewBadge = binding.rowOne.drawerBtnNotificationBadge as ImageView
                app.util.ViewUtils.setVisibleOrGone(imageViewBadge, hasActiveSecondaryItems)
            }
        }
    }
}
