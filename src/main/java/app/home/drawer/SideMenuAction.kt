/*
 * Runs one of several drawer tasks for a HomeSideMenuFragment, chosen by kind. Kind 0 attaches a
 * DrawerNavigationListener, which in turn stores kind 2 instances on the activity at each
 * destination change. Kind 1 and any kind not listed close the drawer, kind 2 refreshes the side
 * menu items through the view model, and kind 3 selects the item of the current destination.
 */
package app.home.drawer

import com.galmefen.piano.keyboard.home.HomeActivity
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragment
import logging.AppLogger
import androidx.navigation.fragment.NavHostFragment

class SideMenuAction(
    val fragment: HomeSideMenuFragment,
    val kind: Int,
) : () -> Unit {

    override fun invoke() {
        when (kind) {
            0 -> { // Registers the drawer as destination listener and replays the current destination
                // findNavController throws IllegalStateException if the fragment has no
                // NavController among its hosts.
                val navController = NavHostFragment.findNavController(fragment)
                val drawerReceiver = DrawerNavigationListener(fragment)
                // The listener receives later destination changes, and at once the current
                // destination (none with an empty back stack).
                navController.addOnDestinationChangedListener(drawerReceiver)
            }
            1 -> {
                // A null listener skips the close, while a listener that is not a HomeActivity
                // makes this cast throw.
                val activity = fragment.listener as HomeActivity?
                activity?.closeDrawer()
            }
            2 -> {
                // Either a missing view model or a missing side menu VC throws before the refresh,
                // just as reading an unset lateinit would.
                val viewModel = fragment.viewModel
                    ?: throw UninitializedPropertyAccessException("lateinit property drawerViewModel has not been initialized")
                val sideMenuVC = viewModel.sideMenuFragmentVC
                    ?: throw UninitializedPropertyAccessException("lateinit property sideMenuFragmentVC has not been initialized")
                AppLogger.instance.debug("post data during sideMenu init")
                sideMenuVC.refreshItems()
            }
            3 -> { // Selects the item of the current destination
                val vc = fragment.vc
                    ?: throw UninitializedPropertyAccessException("lateinit property vc has not been initialized")
                val currentDestination = NavHostFragment.findNavController(fragment).currentDestination
                // With no current destination, the fixed id on the next line is looked up instead.
                val targetDest = if (currentDestination != null) currentDestination.id
                 else 2131362317
                val destPosition = vc.findItemPosition(targetDest)
                // The first argument is null here, and the position comes from the vc's own
                // lookup.
                vc.selectItem(null, destPosition)
            }
            else -> {
                val activity = fragment.listener as HomeActivity?
                activity?.closeDrawer()
            }
        }
    }
}
