package app.login

import app.login.email.EmailLoginProvider
import app.login.facebook.FacebookLoginProvider
import com.galmefen.piano.keyboard.login.providers.GoogleLoginProvider
import com.galmefen.piano.keyboard.parse.ParseManager

/** The three sign-in providers LoginCoordinator picks from, each logging in through [parseManager]. */
class LoginProviders(parseManager: ParseManager) {
    val email = EmailLoginProvider(parseManager)
    val google = GoogleLoginProvider(parseManager)
    val facebook = FacebookLoginProvider(parseManager)
}
