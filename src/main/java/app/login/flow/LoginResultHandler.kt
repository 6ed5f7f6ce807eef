/*
 * Turns a sign-in result and a user-existed flag into the coordinator's completion flow, and is
 * called as a function. On SUCCESS it posts the sign-in status. It then hands returning users to
 * syncAccount, or completes new users at once and notifies the coordinator. Any other result goes
 * straight to onComplete. The two modes differ only in when provider and userExisted are written
 * onto the result.
 */
package app.login.flow

import app.common.CallbackDispatcher
import com.galmefen.piano.keyboard.login.LoginProvider
import com.galmefen.piano.keyboard.login.LoginResult
import app.login.LoginCoordinator
import com.galmefen.piano.keyboard.parse.ParseManager

class LoginResultHandler(
    val presenter: LoginCoordinator,
    val provider: LoginProvider,
    val onComplete: CallbackDispatcher,
    val mode: Int
) : (LoginResult, Boolean) -> Unit {
    override fun invoke(result: LoginResult, userExisted: Boolean) {
        when (mode) {
            0 -> {
                // Mode 0 stamps the provider and flag on every result before branching, so SUCCESS
                // carries them too.
                result.provider = provider
                result.userExisted = userExisted

                when (result) {
                    LoginResult.SUCCESS -> {
                        (presenter.parseManager as ParseManager).postSignInStatus()

                        onComplete.let { onComplete ->
                            if (userExisted) {
                                // Returning users finish through syncAccount, which receives the
                                // callback. New users complete at once and are reported with
                                // userExisted false.
                                presenter.syncAccount(onComplete, provider)
                            } else {
                                // onComplete runs before onSignInComplete. The SUCCESS sent here
                                // keeps the false flag stamped above.
                                onComplete.invoke(LoginResult.SUCCESS)
                                presenter.onSignInComplete(provider.value, false)
                            }
                        }
                    }

                    else -> onComplete.invoke(result)
                }
            }

            else -> {
                when (result) {
                    LoginResult.SUCCESS -> {
                        (presenter.parseManager as ParseManager).postSignInStatus()

                        onComplete.let { onComplete ->
                            if (userExisted) {
                                presenter.syncAccount(onComplete, provider)
                            } else {
                                // On this path only the flag is written, and the provider is left
                                // as it was.
                                onComplete.invoke(LoginResult.SUCCESS.also { it.userExisted = false })
                                presenter.onSignInComplete(provider.value, false)
                            }
                        }
                    }

                    else -> {
                        // In this mode only failures get the provider and flag before they are
                        // forwarded.
                        result.provider = provider
                        result.userExisted = userExisted

                        onComplete.invoke(result)
                    }
                }
            }
        }
    }
}
