/*
 * Holds one side menu row: a fixed type, title and icon resources, badge flag and id, plus mutable
 * state, visibility and input warning; isDisabled is read from state.
 */
package app.home.drawer

import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragmentVC.SecondaryItemId
import com.galmefen.piano.keyboard.home.drawer.SideMenuItem

class SideMenuEntry(
    val type: SideMenuItem.Type,
    val titleRes: Int,
    val iconRes: Int,
    var state: SideMenuItem.State,
    val showBadge: Boolean = false,
    val id: SecondaryItemId = SecondaryItemId.NONE
) {
    var visible = false
    var showInputWarning = false

    val isDisabled get() = state == SideMenuItem.State.DISABLED
}
