/*
 * Gives the email verification screen typed fields for its views. Only bind can build one, because
 * the constructor is private. bind reads each child by id from the given root and wraps the submit
 * button in a SubmitPanel, then passes all of them in constructor order. getRoot returns the same
 * root that bind casts to ConstraintLayout.
 */
package app.ui.binding

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.utils.ui.KeyboardListenerEditTextInput
import com.google.android.material.textfield.TextInputLayout

/** The views of fragment_login_email_verification: texts, the code field, submit, resend and back. */
class FragmentLoginEmailVerificationBinding private constructor(
    val fragmentLoginEmailVerificationRoot: ConstraintLayout,
    val fragmentLoginEmailVerificationTitle: TextView,
    val fragmentLoginEmailVerificationMessage: TextView,
    val fragmentLoginVerificationCodeInputField: KeyboardListenerEditTextInput,
    val fragmentLoginVerificationCodeInputLayout: TextInputLayout,
    val verificationContainer: ConstraintLayout,
    val scrollPanel: SubmitPanel,
    val laterButton: TextView,
    val resendButton: TextView
) : ViewBinding {

    /**
     * Returns the root as a plain View; the ConstraintLayout type stays available through
     * fragmentLoginEmailVerificationRoot.
     */
    override fun getRoot(): View = fragmentLoginEmailVerificationRoot

    /** The submit button's panel. */
    class SubmitPanel(val btnSubmit: TextView)

    /**
     * bind is the only factory, since the constructor is private.
     */
    companion object {
        @JvmStatic
        fun bind(view: View): FragmentLoginEmailVerificationBinding = FragmentLoginEmailVerificationBinding(
            view as ConstraintLayout,
            view.findViewById(R.id.title),
            view.findViewById(R.id.message_text),
            view.findViewById(R.id.fragment_login_verification_code_input_field),
            view.findViewById(R.id.fragment_login_verification_code_input_layout),
            view.findViewById(R.id.verification_container),
            SubmitPanel(view.findViewById(R.id.btn_submit)),
            view.findViewById(R.id.button_email),
            view.findViewById(R.id.btn_resend_email)
        )
    }
}
