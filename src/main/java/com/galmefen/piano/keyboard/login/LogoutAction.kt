/*
 * Shows the loader and logs out through ParseManager. On a faulted task it posts a
 * LoginErrorRunnable with the original result to the UI thread; otherwise it calls
 * onLogoutFinished.
 */
package com.galmefen.piano.keyboard.login

import app.piano.keyboard.core.login.LoginErrorRunnable
import timber.log.Timber

class LogoutAction(val vc: LoginActivityVC, val activity: LoginActivity, val result: LoginResult) : () -> Unit {

    override operator fun invoke() {

        Timber.d("Chose Later, will logout.")
        vc.loader?.showLoader()
        vc.parseManager.logout(vc.courseManager, vc.launcher, activity)
                .continueWith {

                    if (it.isFaulted) activity.runOnUiThread(LoginErrorRunnable(activity, result))
                    else activity.onLogoutFinished()
                }
    }
}
