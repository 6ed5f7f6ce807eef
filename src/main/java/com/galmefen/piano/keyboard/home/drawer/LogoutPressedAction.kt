/*
 * Invokes a non-forced logout on the given controller when called.
 */
package com.galmefen.piano.keyboard.home.drawer

class LogoutPressedAction(private val vc: HomeSideMenuFragmentVC) : () -> Unit {
    override fun invoke() {
        vc.logout()
    }
}
