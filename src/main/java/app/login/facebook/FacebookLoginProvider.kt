package app.login.facebook

import com.facebook.CallbackManager
import com.facebook.login.LoginManager
import com.galmefen.piano.keyboard.parse.ParseManager

/** Facebook sign-in: the SDK's login manager, the callbacks of its results and the read permissions asked. */
class FacebookLoginProvider(val parseManager: ParseManager) {
    val callbackManager: CallbackManager = CallbackManager.Factory.create()
    val loginManager: LoginManager = LoginManager.getInstance()
    val permissions: List<String> = listOf("email", "public_profile")
}
