/*
 * Runs its RetrySyncNewUserAction whenever it is invoked as a function.
 */
package com.galmefen.piano.keyboard.login

class RetrySyncNewUserCallback(val action: RetrySyncNewUserAction) : () -> Unit {

    override operator fun invoke() { action.invoke() }
}
