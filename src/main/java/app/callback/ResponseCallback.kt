/*
 * Turns a Facebook user-info response into a login: it checks the response, copies the required
 * profile fields from its JSON into a map, then passes them with the token from the request to
 * ParseManager.performLogin. The target must be a LoginRequest whose b, c and d hold the
 * repository, the token and the result handler. Each failure path reports to that handler and
 * returns before any login call is made.
 */
package app.callback

import logging.AppLogger
import app.login.LoginRequest
import app.login.flow.LoginResultHandler
import app.network.EmojiRepo
import com.galmefen.piano.keyboard.login.LoginProvider
import com.galmefen.piano.keyboard.login.LoginResult
import com.galmefen.piano.keyboard.parse.ParseManager
import java.util.LinkedHashMap
import org.json.JSONException
import facebookauth.b_2
import facebookauth.p_2
import facebookauth.v_2

/** Response callback whose handling is selected by [kind]. */
class ResponseCallback(
    val target: Any?,
    val kind: Int
) : p_2 {

    /**
     * Work happens only when target and response.b are both non-null; otherwise the method returns
     * without calling the handler.
     */
    override fun a(response: v_2) {
        // Every value of kind takes the single else branch, so kind does not change the handling.
        when (kind) {
            else -> {
                if (target != null && response.b != null) {
                    val loginRequest = target as LoginRequest
                    val userJson = response.b
                    val representative = loginRequest.b as EmojiRepo
                    val callback = loginRequest.d as LoginResultHandler

                    // A non-null c is treated as a failed request: the handler gets ERROR and
                    // false, and no profile parsing happens.
                    if (response.c != null) {
                        val userName = "FacebookLoginProvider"
                        AppLogger.tag(userName)
                        AppLogger.debug("Failed to get FB user info.")
                        callback(LoginResult.ERROR, false)
                        return
                    }

                    val tag = "FacebookLoginProvider"
                    AppLogger.tag(tag)
                    AppLogger.debug("graph response: $response")

                    val userInfo = LinkedHashMap<String, String>()

                    // getString throws JSONException when a key is missing, so any absent required
                    // field lands in the catch and is reported as DECLINED_PERMISSION.
                    try {
                        userInfo["email"] = userJson.getString("email")
                        userInfo["id"] = userJson.getString("id")
                        userInfo["last_name"] = userJson.getString("last_name")
                        userInfo["first_name"] = userJson.getString("first_name")
                        userInfo["name"] = userJson.getString("name")

                        // The picture is optional. avatarURL is set only when picture.data exists
                        // and is_silhouette is the boolean false, so a silhouette image is
                        // skipped. If data exists but has no is_silhouette key, get throws and the
                        // catch reports DECLINED_PERMISSION.
                        val pictureJson = userJson.optJSONObject("picture")
                        if (pictureJson != null) {
                            val pictureData = pictureJson.optJSONObject("data")
                            if (pictureData != null && pictureData.get("is_silhouette") == false) {
                                var url: String? = pictureData.optString("url").toString()
                                if (url == null) {
                                    url = null
                                }
                                if (url != null) {
                                    userInfo["avatarURL"] = url
                                }
                            }
                        }
                    } catch (e: Exception) {
                        val errorTag = "FacebookLoginProvider"
                        AppLogger.tag(errorTag)
                        AppLogger.debug(
                            "Failed to get all required user info from facebook. " +
                                "verify that user gave all required permissions."
                        )
                        callback(LoginResult.DECLINED_PERMISSION, false)
                        return
                    }

                    // Every required key was stored above, so avatarUrl is the only value here
                    // that can be null.
                    val provider = LoginProvider.FACEBOOK
                    val email = userInfo["email"]
                    // The token's e_3 and a are passed on as the access token and the expiration
                    // date.
                    val token = loginRequest.c as b_2
                    val uniqueId = userInfo["id"]
                    val displayName = userInfo["name"]
                    val firstName = userInfo["first_name"]
                    val lastName = userInfo["last_name"]
                    val avatarUrl = userInfo["avatarURL"]

                    (representative.a as ParseManager).performLogin(
                        loginType = provider,
                        email = email,
                        accessToken = token.e_3,
                        expirationDate = token.a,
                        userId = uniqueId,
                        userName = displayName,
                        avatarURL = avatarUrl,
                        firstName = firstName,
                        lastName = lastName,
                        callback = callback
                    )
                }
            }
        }
    }
}
