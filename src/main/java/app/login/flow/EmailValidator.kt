package app.login.flow

import android.util.Patterns

/** Tells whether a text is an email address, for the login's email field. */
class EmailValidator {
    fun isValid(email: String?): Boolean = email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
