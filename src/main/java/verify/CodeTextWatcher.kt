package verify

import android.text.Editable
import com.galmefen.piano.keyboard.login.verification.LoginEmailVerificationFragment
import com.galmefen.piano.keyboard.utils.ui.KeyboardListenerEditTextInput
import watchers.SimpleTextWatcher

/**
 * Watches the code field: submit is enabled from 3 characters, activated while the text is a whole
 * code, and the layout shows [codeHint] while there is text.
 */
class CodeTextWatcher(
    val fragment: LoginEmailVerificationFragment,
    val codeHint: String,
    val input: KeyboardListenerEditTextInput
) : SimpleTextWatcher() {

    override fun afterTextChanged(s: Editable) {
        fragment.codeInputLayout.hint = if (s.isEmpty()) "" else codeHint
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        fragment.submitBtn.isEnabled = s.length >= 3
        fragment.submitBtn.isActivated = fragment.codeVerifier?.codeRegex?.matches(s) ?: false
        fragment.codeInputLayout.error = null
    }
}
