package app.login.flow

import bolts.Continuation
import bolts.Task
import com.galmefen.piano.keyboard.login.LoginProvider
import com.galmefen.piano.keyboard.login.LoginResult
import com.parse.ParseUser
import logging.AppLogger

/**
 * Ends a Parse login once the provider's data is on the user: SUCCESS, with userExisted when the
 * account was there before this login (Parse did not just create it), or ERROR when saving the
 * data failed. Mode 0 is the only one.
 */
class LoginSuccessCallback(
    val provider: LoginProvider,
    val callback: (LoginResult, Boolean) -> Unit,
    val locale: String?,
    val objectId: String?,
    val mode: Int
) : Continuation<Any?, Any?> {

    override fun then(task: Task<Any?>): Any? {
        if (task.isFaulted) {
            AppLogger.error("${provider.value} user $objectId not associated: ${task.error}")
            val result = LoginResult.ERROR
            result.message = task.error.localizedMessage
            callback(result, false)
            return null
        }
        AppLogger.debug("${provider.value} login of $objectId ($locale) complete")
        callback(LoginResult.SUCCESS, !ParseUser.getCurrentUser().isNew)
        return null
    }
}
