/*
 * Turns the Facebook SDK's login callbacks into calls on the shared LoginResultHandler. Cancel and
 * error report at once. Success reports only after an asynchronous Graph request returns, and then
 * Parse login reports through the same handler. Every path here outside performLogin passes false
 * as the handler's second argument.
 */
package app.login.facebook

import app.login.flow.LoginResultHandler
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginResult as FacebookLoginResult
import com.galmefen.piano.keyboard.login.LoginProvider
import com.galmefen.piano.keyboard.login.LoginResult
import logging.AppLogger

/**
 * The Facebook login's outcome: a token asks /me for the user (email, id, names, picture) and logs
 * in to Parse with them; a user who did not grant all fields is DECLINED_PERMISSION.
 */
class FacebookCompletion(
    val provider: FacebookLoginProvider,
    val handler: LoginResultHandler
) : FacebookCallback<FacebookLoginResult> {

    override fun onSuccess(result: FacebookLoginResult) {
        val token = result.accessToken
        // executeAsync runs the request asynchronously, so onSuccess returns before any outcome
        // reaches the handler.
        GraphRequest.newMeRequest(token) { userJson, response ->
            if (response.error != null || userJson == null) {
                AppLogger.tag("FacebookLoginProvider")
                AppLogger.debug("Failed to get FB user info.")
                handler(LoginResult.ERROR, false)
                return@newMeRequest
            }
            // getString throws on an absent field, so any missing field (for example an ungranted
            // email) ends in the catch as DECLINED_PERMISSION. An exception thrown inside
            // performLogin is also caught there.
            try {
                val email = userJson.getString("email")
                val id = userJson.getString("id")
                val lastName = userJson.getString("last_name")
                val firstName = userJson.getString("first_name")
                val name = userJson.getString("name")
                // The avatar is kept only when the picture is not the silhouette.
                val pictureData = userJson.optJSONObject("picture")?.optJSONObject("data")
                // A picture without an is_silhouette key makes get throw, which also ends as
                // DECLINED_PERMISSION.
                val avatarURL = if (pictureData != null && pictureData.get("is_silhouette") == false)
                    pictureData.optString("url") else null
                provider.parseManager.performLogin(LoginProvider.FACEBOOK, email, token.token, token.expires,
                    id, name, avatarURL, firstName, lastName, handler)
            } catch (e: Exception) {
                AppLogger.tag("FacebookLoginProvider")
                AppLogger.debug("Failed to get all required user info from facebook. verify that user gave all required permissions.")
                handler(LoginResult.DECLINED_PERMISSION, false)
            }
        }.executeAsync()
    }

    override fun onCancel() {
        handler(LoginResult.CANCELLED, false)
    }

    override fun onError(error: FacebookException) {
        val result = LoginResult.ERROR
        result.message = error.message
        handler(result, false)
    }
}
