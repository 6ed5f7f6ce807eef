/*
 * Runs the first login screen, where the social buttons start Facebook or Google sign-in and the
 * submit button validates the email and starts email sign-in. Every sign-in goes through the host
 * LoginActivity's authManager with its signInCallback. The views are taken from the binding in
 * onViewCreated and cached in lateinit fields, so any method that touches them must run after that
 * call. setButtonsEnabled locks the form while a login is under way, and setLoginVisible unlocks
 * it again.
 */
package com.galmefen.piano.keyboard.login

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.datastore.preferences.protobuf.h0_2
import app.login.flow.EmailValidator
import app.login.flow.EditorDoneListener
import app.login.flow.EmailTextWatcher
import app.login.flow.FocusHintListener
import flow.LoginFlowListener
import carousel.KeyboardListener
import com.google.android.material.textfield.TextInputLayout
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.utils.ui.KeyboardListenerEditTextInput
import java.util.Locale

class LoginFragment : BaseLoginFragment(R.layout.fragment_login),
    View.OnClickListener, KeyboardListener {
    var listener: LoginFlowListener? = null

    /**
     * Views are bound through BindingFactory, which throws if any required child is missing.
     */
    private val binding by app.util.FragmentViewUtils.viewBinding(this, BindingFactory)

    val emailValidator = EmailValidator()

    lateinit var emailInput: KeyboardListenerEditTextInput
    lateinit var emailTextInputLayout: TextInputLayout
    lateinit var title: TextView
    lateinit var loginRootView: ConstraintLayout

    lateinit var facebookBtn: TextView
    lateinit var googleBtn: TextView
    lateinit var submitBtn: TextView

    /**
     * The input layout is disabled too, so the email field cannot be edited while the form is
     * locked.
     */
    fun setButtonsEnabled(enabled: Boolean) {
        facebookBtn.isEnabled = enabled
        googleBtn.isEnabled = enabled
        submitBtn.isEnabled = enabled
        emailTextInputLayout.isEnabled = enabled
    }

    /** Shows the login again (back from the code screen), its buttons enabled, or hides it. */
    fun setLoginVisible(visible: Boolean) {
        app.util.ViewUtils.setVisibleOrGone(loginRootView, visible)
        setButtonsEnabled(visible)
    }

    fun refreshLayout() {
        // Only non-compact layouts update the title state; compact ones are left unchanged.
        if (!isCompact) {
            showTitleState(submitBtn, title, null, loginRootView)
        }
    }

    /**
     * Re-evaluates the layout once the soft keyboard goes away.
     */
    override fun onKeyboardDismissed() {
        refreshLayout()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time if the host is not a LoginFlowListener, and replaces the bare cast
        // error with a message that names the requirement.
        try {
            listener = context as LoginFlowListener
        } catch (e: ClassCastException) {
            throw ClassCastException(activity.toString() + " must implement " + LoginFlowListener::class.simpleName)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fragment_login_facebook_btn -> {
                // To handle by Container Activity
                listener?.let {
                    // The listener must be a LoginActivity, not just any LoginFlowListener, or
                    // this cast throws.
                    val activity = it as LoginActivity
                    activity.showLoader()
                    activity.authManager.startLogin(activity, LoginProvider.FACEBOOK, null, completion = activity.signInCallback)
                }
            }
            R.id.fragment_login_google_btn -> {
                // To handle by Container Activity
                listener?.let {
                    val activity = it as LoginActivity
                    activity.showLoader()
                    activity.authManager.startLogin(activity, LoginProvider.GOOGLE, null, completion = activity.signInCallback)
                }
            }
            R.id.email_send -> {
                h0_2.n(emailInput)
                emailInput.clearFocus()
                refreshLayout()
                // validate email input
                with(emailInput.text.toString().trim().lowercase(Locale.getDefault())) {
                    when (emailValidator.isValid(this)) {
                        true -> {
                            // Locks the form before the request so a second tap cannot start
                            // another login; setLoginVisible(true) unlocks it.
                            setButtonsEnabled(false)
                            listener?.let {
                                val activity = it as LoginActivity
                                activity.showLoader()
                                activity.authManager.startLogin(activity, LoginProvider.EMAIL, this, completion = activity.signInCallback)
                            }
                        }
                        // Invalid input leaves the buttons enabled and only shows the error on the
                        // input layout.
                        false -> emailTextInputLayout.error = getString(R.string.login_vc_error_wrong_email)
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // views
        submitBtn = (binding.submit.view as TextView).apply { setOnClickListener(this@LoginFragment) }
        // All three buttons share this fragment as their click listener, and onClick tells them
        // apart by view id.
        facebookBtn = binding.fragmentLoginFacebookBtn.apply { setOnClickListener(this@LoginFragment) }
        googleBtn = binding.fragmentLoginGoogleBtn.apply { setOnClickListener(this@LoginFragment) }
        title = binding.fragmentLoginTitle
        emailInput = binding.fragmentLoginEmailInput
        emailTextInputLayout = binding.fragmentLoginEmailInputLayout
        loginRootView = binding.fragmentLoginRoot

        // compact layout
        if (isCompact) {
            // In compact layouts the input layout's width is held within its constraints.
            emailTextInputLayout.layoutParams = (emailTextInputLayout.layoutParams as ConstraintLayout.LayoutParams).apply {
                constrainedWidth = true
            }
        }

        // email submit
        submitBtn.apply {
            // Submit starts disabled and not activated; within this class only
            // setButtonsEnabled(true) turns it on.
            isEnabled = false
            isActivated = false
        }
        emailInput.apply {
            // Keyboard events from the input come back to onKeyboardDismissed.
            keyboardListener = this@LoginFragment
            val focusHint = this@LoginFragment.resources.getString(R.string.login_vc_email_hint)
            val errorHint = this@LoginFragment.resources.getString(2131951640)
            // The hint is cleared here; FocusHintListener gets both the focus hint and the error
            // hint instead.
            setHint("")
            onFocusChangeListener = FocusHintListener(this@LoginFragment, this, focusHint, errorHint, 0)
            setOnEditorActionListener(EditorDoneListener(this, this@LoginFragment, 0))
            addTextChangedListener(EmailTextWatcher(this@LoginFragment, errorHint))
        }

        // compact state
        app.util.ViewUtils.setVisibleOrGone(submitBtn, isCompact)
        // By this point submit is visible only in compact layouts and gone otherwise, and then the
        // layout bias is applied to the root.
        applyLayoutBias(loginRootView, 2131362180)
    }

}
