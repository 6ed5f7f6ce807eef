package app.home.drawer

import com.galmefen.piano.keyboard.home.HomeActivity
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragment
import logging.AppLogger
import app.navigation.NavDest
import app.navigation.NavigationController

class DrawerNavigationListener(
    val fragment: HomeSideMenuFragment,
) {
    /**
     * Stores a kind-2 SideMenuAction on the activity, then moves the selection to destId. Each
     * step is skipped when the listener or vc is null.
     */
    fun refreshDrawer(navController: NavigationController, dest: NavDest) {
        val destId = dest.info.id
        val logger = AppLogger.instance
        logger.tag("HomeSideMenuFragment")
        logger.debug("refreshDrawer destId: " + destId)
        val listener = fragment.listener
        if (listener != null) {
            val action = SideMenuAction(fragment, 2)
            val activity = listener as HomeActivity
            activity.drawerAction = action
        }
        val vc = fragment.vc
        if (vc != null) {
            HomeSideMenuFragment.updateSelection(fragment, vc.findItemPosition(destId), null, destId, 6)
        }
    }
}
