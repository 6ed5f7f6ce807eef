/*
 * Runs its LogoutAction whenever it is invoked as a function.
 */
package com.galmefen.piano.keyboard.login

class LogoutCallback(val action: LogoutAction) : () -> Unit {

    override operator fun invoke() { action.invoke() }
}
