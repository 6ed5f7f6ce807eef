/*
 * Reruns the user sync using the provider and completion stored on a failed result. With a null
 * provider it only shows the loader.
 */
package com.galmefen.piano.keyboard.login

import timber.log.Timber

class RetrySyncNewUserAction(private val vc: LoginActivityVC, private val result: LoginResult) : () -> Unit {

    override operator fun invoke() {

        Timber.d("Chose retry sync new user.")
        vc.loader?.showLoader()
        result.provider?.let {
            vc.syncUserThenFinish(result.completion, it) }
    }
}
