package app.login.email

import com.galmefen.piano.keyboard.parse.ParseManager

/** Email sign-in: the email and its verification code go straight to Parse. */
class EmailLoginProvider(val parseManager: ParseManager)
