package app.home.drawer

import com.galmefen.piano.keyboard.home.HomeActivity
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragment
import logging.AppLogger
import app.navigation.BackStackEntry
import app.util.NavigationUtils

/**
 * Drawer callbacks keyed by kind. Kinds other than 0 to 3 close the drawer, as kind 1 does.
 */
class SideMenuAction(
    val fragment: HomeSideMenuFragment,
    val kind: Int,
) : () -> Unit {

    override fun invoke() {
        when (kind) {
            0 -> { // Registers the drawer as destination listener and replays the current destination
                val navController = NavigationUtils.findNavController(fragment)
                val drawerReceiver = DrawerNavigationListener(fragment)
                val controllerImpl = navController.impl
                // The listener is added before the replay, so it also receives later destination
                // changes. With an empty back queue nothing is replayed.
                controllerImpl.o.add(drawerReceiver)
                val backQueue = controllerImpl.f
                if (!backQueue.isEmpty()) {
                    val entry = backQueue.last() as BackStackEntry
                    val destination = entry.destination
                    entry.state.resolve()
                    // Replays only the last entry, after resolving its state.
                    drawerReceiver.refreshDrawer(controllerImpl.a_3, destination)
                }
            }
            1 -> {
                val activity = fragment.listener as HomeActivity?
                activity?.closeDrawer()
            }
            2 -> {
                val viewModel = fragment.drawerViewModel
                    ?: throw UninitializedPropertyAccessException("lateinit property drawerViewModel has not been initialized")
                val sideMenuVC = viewModel.sideMenuFragmentVC
                    ?: throw UninitializedPropertyAccessException("lateinit property sideMenuFragmentVC has not been initialized")
                AppLogger.instance.debug("post data during sideMenu init")
                sideMenuVC.refreshItems(sideMenuVC)
            }
            3 -> { // Selects the item of the current destination
                val vc = fragment.vc
                    ?: throw UninitializedPropertyAccessException("lateinit property vc has not been initialized")
                val currentDestination = NavigationUtils.findNavController(fragment).impl.f()
                // With no current destination, the fixed id 2131362317 is selected instead.
                val targetDest = if (currentDestination != null) currentDestination.info.id
                 else 2131362317
                val destPosition = vc.findItemPosition(targetDest)
                vc.selectItem(null, destPosition)
            }
            else -> {
                val activity = fragment.listener as HomeActivity?
                activity?.closeDrawer()
            }
        }
    }
}
