/*
 * Keeps the login email field, its hint and the submit button in step with the text typed, using
 * the fragment's email validator.
 */
package app.login.flow

import android.text.Editable
import com.galmefen.piano.keyboard.login.LoginFragment
import watchers.SimpleTextWatcher

class EmailTextWatcher(
    val fragment: LoginFragment,
    val errorHint: String
) : SimpleTextWatcher() {

    override fun afterTextChanged(s: Editable) {
        val text = s.toString()
        val isValid = fragment.emailValidator.isValid(text)

        fragment.submitBtn.isActivated = isValid
        // An empty field gets an empty hint, and any text shows errorHint.
        fragment.emailTextInputLayout.hint =
            if (s.isEmpty()) "" else errorHint
    }

    override fun onTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int
    ) {
        // Enabled needs only three characters, while activated marks a valid address, so the
        // button can be enabled but not activated.
        fragment.submitBtn.isEnabled = s.length >= 3

        if (s.isEmpty()) {
            fragment.emailTextInputLayout.error = null
            return
        }

        val isValid = fragment.emailValidator.isValid(s.toString())
        fragment.submitBtn.isActivated = isValid

        // An invalid address leaves any existing error in place.
        if (isValid) {
            fragment.emailTextInputLayout.error = null
        }
    }
}
