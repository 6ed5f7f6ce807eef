/*
 * Describes one drawer entry through its type, title and icon resources, selection state, purchase
 * flag and secondary id, plus badge and setup flags that the controller fills in after
 * construction.
 */
package com.galmefen.piano.keyboard.home.drawer

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragmentVC.SecondaryItemId

class SideMenuItem(
    val type: Type,
    @StringRes val titleRes: Int,
    @DrawableRes val iconRes: Int,
    var state: State = State.NORMAL,
    var iapAction: Boolean = false,
    val id: SecondaryItemId = SecondaryItemId.NONE
) {
    var needsSetup = false
    var showBadge = false
    val isDisabled: Boolean
        get() = state == State.DISABLED

    enum class Type {
        PRIMARY, SECONDARY
    }

    enum class State {
        NORMAL, SELECTED, DISABLED
    }
}
