/*
 * Reacts to focus changes on a login input by setting its hints, opening the soft keyboard and
 * moving the screen into its submit state. Mode 0 expects a LoginFragment and drives its email
 * layout. Any other mode expects a LoginEmailVerificationFragment and drives its code layout. The
 * fragment cast depends on the mode, so a listener built with the wrong fragment type fails on its
 * first focus change.
 */
package app.login.flow

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.galmefen.piano.keyboard.login.BaseLoginFragment
import com.galmefen.piano.keyboard.login.LoginFragment
import com.galmefen.piano.keyboard.login.verification.LoginEmailVerificationFragment
import com.galmefen.piano.keyboard.utils.ui.KeyboardListenerEditTextInput
import androidx.transition.TransitionManager

class FocusHintListener(
    val fragment: BaseLoginFragment,
    val input: KeyboardListenerEditTextInput,
    val inputHint: String?,
    val layoutHint: String?,
    val mode: Int
) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        when (mode) {
            0 -> {
                val loginFragment = fragment as LoginFragment
                // In compact layouts a delayed transition animates the hint and layout changes
                // that follow. In this mode it starts whether focus is gained or lost.
                if (loginFragment.isCompact) {
                    TransitionManager.beginDelayedTransition(loginFragment.loginRootView, null)
                }

                if (hasFocus) {
                    input.hint = inputHint
                    loginFragment.emailTextInputLayout.hint = layoutHint

                    // Flags 0 makes a plain request to show the keyboard for this input.
                    val imm = input.context.getSystemService(Context.INPUT_METHOD_SERVICE)
                            as InputMethodManager
                    imm.showSoftInput(input, 0)

                    // Only non-compact layouts switch to the submit state. The email screen passes
                    // no message.
                    if (!loginFragment.isCompact) {
                        BaseLoginFragment.showSubmitState(
                            loginFragment.submitBtn,
                            loginFragment.title,
                            null,
                            loginFragment.loginRootView
                        )
                    }
                } else {
                    // Losing focus clears only the layout hint, and the input's own hint keeps
                    // inputHint.
                    loginFragment.emailTextInputLayout.hint = ""
                }
            }

            else -> {
                val loginFragment = fragment as LoginEmailVerificationFragment
                if (hasFocus) {
                    // Here the compact transition runs only when focus is gained.
                    if (loginFragment.isCompact) {
                        TransitionManager.beginDelayedTransition(loginFragment.verificationRootView, null)
                    }

                    input.hint = inputHint
                    loginFragment.codeInputLayout.hint = layoutHint

                    val imm = input.context.getSystemService(Context.INPUT_METHOD_SERVICE)
                            as InputMethodManager
                    imm.showSoftInput(input, 0)

                    // Unlike the email case, the fragment's message is passed along with the
                    // title.
                    if (!loginFragment.isCompact) {
                        BaseLoginFragment.showSubmitState(
                            loginFragment.submitBtn,
                            loginFragment.title,
                            loginFragment.message,
                            loginFragment.verificationRootView
                        )
                    }
                } else {
                    // On losing focus a transition on the verification container always runs,
                    // compact or not.
                    TransitionManager.beginDelayedTransition(loginFragment.binding.verificationContainer, null)

                    loginFragment.codeInputLayout.hint = ""
                }
            }
        }
    }
}
