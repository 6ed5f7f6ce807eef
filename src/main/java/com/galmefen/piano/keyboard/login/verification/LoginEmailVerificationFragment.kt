/*
 * Shows the screen where the user types the code emailed to them and submits it to finish email
 * login through the host activity. onAttach requires the host context to implement
 * EmailVerificationHost. onViewCreated builds a CodeVerifier from the email argument, binds the
 * views and registers this fragment as click and keyboard listener. It also formats the "sent to"
 * message. After that, onClick casts the host to LoginActivity and either starts login with the
 * code, starts login again with a null code for the resend button, or pops back to the login
 * screen.
 */
package com.galmefen.piano.keyboard.login.verification

import androidx.core.content.res.ResourcesCompat
import carousel.KeyboardListener
import app.login.flow.EditorDoneListener
import app.login.flow.FocusHintListener
import verify.CodeVerifier
import verify.CodeTextWatcher
import verify.EmailVerificationHost

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.datastore.preferences.protobuf.h0_2

import app.util.ViewUtils
import app.util.FragmentViewUtils
import com.google.android.material.textfield.TextInputLayout
import com.galmefen.piano.keyboard.R
import app.ui.binding.FragmentLoginEmailVerificationBinding
import com.galmefen.piano.keyboard.login.BaseLoginFragment
import com.galmefen.piano.keyboard.login.LoginActivity
import com.galmefen.piano.keyboard.login.LoginProvider
import com.galmefen.piano.keyboard.utils.ui.KeyboardListenerEditTextInput

class LoginEmailVerificationFragment : BaseLoginFragment(R.layout.fragment_login_email_verification),
    KeyboardListener, View.OnClickListener {
    companion object {
        /**
         * Argument key read in onViewCreated; if it is absent, codeVerifier stays null and the
         * submit branch of onClick returns without doing anything.
         */
        internal const val ARG_EMAIL = "arg_email"
    }

    /**
     * Only valid while the fragment has a view, so it is read only from onViewCreated and the
     * click handlers.
     */
    val binding by FragmentViewUtils.viewBinding(this, FragmentLoginEmailVerificationBinding::bind)
    /**
     * Assigned once in onAttach from the host context; the click branches act only when it is
     * non-null.
     */
    private var listener: EmailVerificationHost? = null

    lateinit var title: TextView
    lateinit var message: TextView
    lateinit var submitBtn: TextView

    private lateinit var codeInput: KeyboardListenerEditTextInput
    lateinit var codeInputLayout: TextInputLayout

    lateinit var verificationRootView: ConstraintLayout

    /**
     * Holds the regex that onClick checks against and the address shown in the message; it is
     * created only from ARG_EMAIL.
     */
    var codeVerifier: CodeVerifier? = null

    /**
     * In compact mode it does nothing. Otherwise it passes the bound views to showTitleState, so
     * it must run only after onViewCreated has set the lateinit fields.
     */
    fun setupViews() {
        if (isCompact) return
        showTitleState(submitBtn, title, message, verificationRootView)
    }

    /**
     * Called through codeInput.keyboardListener, which is wired in onViewCreated.
     */
    override fun onKeyboardDismissed() {
        setupViews()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // If the cast fails, it rethrows with the activity and the original exception in the
            // message, so a wrong host fails at attach time rather than on a click.
            listener = context as EmailVerificationHost
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement ${EmailVerificationHost::class.simpleName} $e")
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_submit -> {
                codeInput.text?.let { text ->
                    val verifier = codeVerifier ?: return

                    // Both checks must pass: for example, a two-character input is rejected even
                    // if the regex accepts it. The regex sees the untrimmed text.
                    if (verifier.codeRegex.matches(text.toString())
                        && text.length >= 3
                    ) {

                        h0_2.n(codeInput)

                        listener?.run {
                            // Trimmed only after validation, so surrounding spaces are tested by
                            // the regex but are not sent.
                            val emailCode = text.toString().trim()

                            (this as LoginActivity).apply {
                                showLoader()
                                // Sends the stored loginId together with the entered code;
                                // signInCallback receives the outcome.
                                authManager.startLogin(
                                    this, LoginProvider.EMAIL,
                                    authManager.loginId as String?, emailCode, signInCallback
                                )
                            }
                        }
                    }
                }
            }
            // Shows the label again and makes the login UI visible before popping this fragment
            // off the back stack.
            R.id.button_email -> {
                listener?.run {
                    (this as LoginActivity).apply {
                        ViewUtils.setVisibleOrGone(binding.label, true)
                        loginFragment.setLoginVisible(true)
                        supportFragmentManager.popBackStack()
                    }
                }
            }
            R.id.btn_resend_email -> {
                listener?.run {
                    (this as LoginActivity).apply {
                        showLoader()
                        // Same call as submit, but with a null code instead of the entered one.
                        authManager.startLogin(
                            this, LoginProvider.EMAIL,
                            authManager.loginId as String?, null, signInCallback
                        )
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.run {
            getString(ARG_EMAIL)?.let { email ->
                codeVerifier = CodeVerifier(
                    email = email
                )
            }
        }

        binding.apply {
            submitBtn = scrollPanel.btnSubmit.apply { setOnClickListener(this@LoginEmailVerificationFragment) }

            laterButton.setOnClickListener(this@LoginEmailVerificationFragment)
            resendButton.setOnClickListener(this@LoginEmailVerificationFragment)

            title = fragmentLoginEmailVerificationTitle
            message = fragmentLoginEmailVerificationMessage
            codeInput = fragmentLoginVerificationCodeInputField
            codeInputLayout = fragmentLoginVerificationCodeInputLayout
            verificationRootView = fragmentLoginEmailVerificationRoot

            applyLayoutBias(verificationRootView, R.id.message_text)

            // On compact layouts the input's width is constrained so it cannot grow past its
            // ConstraintLayout constraints.
            if (isCompact) {
                val layoutParams = codeInputLayout.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.constrainedWidth = true
                codeInputLayout.layoutParams = layoutParams
            }

            // Starts disabled; nothing in this class enables it again.
            submitBtn.isEnabled = false

            val sentTo: String? = codeVerifier?.email
            val messageSubject = resources.getString(R.string.sent_to)
            val messageSubjectSpannable = SpannableString(
                "$messageSubject $sentTo"
            )

            // The span covers the separating space and the address after the subject
            messageSubjectSpannable.setSpan(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // API 28+ allows a TypefaceSpan built from a Typeface. A restricted context
                    // passes a null family, so Typeface.create falls back to the default family.
                    val context = requireContext()
                    TypefaceSpan(
                        Typeface.create(
                            if (context.isRestricted) null
                            else ResourcesCompat.getFont(context, R.font.roboto_medium),
                            Typeface.NORMAL
                        )
                    )
                } else {
                    // Before API 28, bold style is used instead. In both cases the span starts at
                    // messageSubject.length, so for a 7-character subject it runs from index 7 to
                    // the end.
                    StyleSpan(Typeface.BOLD)
                },
                messageSubject.lastIndex + 1, messageSubjectSpannable.lastIndex + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            message.text = messageSubjectSpannable


            // The submit button is visible only in compact mode and hidden with GONE otherwise.
            ViewUtils.setVisibleOrGone(submitBtn, isCompact)

            codeInput.keyboardListener = this@LoginEmailVerificationFragment

            val defaultHint = resources.getString(R.string.enter_verification_code)
            val code = resources.getString(R.string.verification_code)

            codeInput.apply {
                // The hint is cleared here; both hint strings are handed to FocusHintListener
                // instead.
                hint = ""
                onFocusChangeListener = FocusHintListener(
                    this@LoginEmailVerificationFragment,
                    this,
                    defaultHint,
                    code,
                    1
                )

                // Handles the keyboard's editor action for this input, together with this
                // fragment.
                setOnEditorActionListener(EditorDoneListener(this, this@LoginEmailVerificationFragment, 1))

                // Watches edits to the code field; it receives the "verification code" string and
                // the field itself.
                addTextChangedListener(
                    CodeTextWatcher(
                        this@LoginEmailVerificationFragment,
                        code,
                        this
                    )
                )
            }
        }
    }
}
