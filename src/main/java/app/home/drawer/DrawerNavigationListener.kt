/*
 * Keeps the side drawer in step with navigation by reacting to each destination change. On each
 * change it logs the destination id. When the fragment has a listener, it stores a fresh
 * SideMenuAction of kind 2 on the HomeActivity as its drawerAction. It then highlights the drawer
 * item whose position the fragment's vc maps to that id.
 */
package app.home.drawer

import com.galmefen.piano.keyboard.home.HomeActivity
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragment
import logging.AppLogger
import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDestination

class DrawerNavigationListener(
    val fragment: HomeSideMenuFragment,
) : NavController.OnDestinationChangedListener {
    override fun onDestinationChanged(navController: NavController, dest: NavDestination, arguments: Bundle?) {
        val destId = dest.id
        val logger = AppLogger.instance
        logger.tag("HomeSideMenuFragment")
        logger.debug("refreshDrawer destId: " + destId)
        val listener = fragment.listener
        if (listener != null) {
            // Kind 2 makes the stored action refresh the side menu items when it is run, and it
            // replaces any action stored before.
            val action = SideMenuAction(fragment, 2)
            // The listener must be a HomeActivity, or this cast throws ClassCastException.
            val activity = listener as HomeActivity
            activity.drawerAction = action
        }
        val vc = fragment.vc
        // Without a vc no item is selected, though the drawer action above has already been
        // replaced.
        if (vc != null) {
            fragment.selectMenuItem(vc.findItemPosition(destId))
        }
    }
}
