/*
 * Builds the login screen's view binding from an inflated root by looking up each required child
 * by id in a fixed order. The id variable is updated before every lookup. Any lookup that returns
 * null leaves the run block early, and that id then names the missing view in the thrown
 * exception. When every lookup succeeds, the views are packed into a FragmentLoginBinding, which
 * LoginFragment gets through its viewBinding delegate.
 */
package com.galmefen.piano.keyboard.login

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import databinding.FragmentLoginBinding
import app.ui.binding.ScrollPanelBinding
import com.google.android.material.textfield.TextInputLayout
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.utils.ui.KeyboardListenerEditTextInput
import androidx.viewbinding.ViewBindings

/**
 * Acts as a plain function from View to FragmentLoginBinding, so it can be passed wherever a
 * binder lambda is expected.
 */
internal object BindingFactory : (View) -> FragmentLoginBinding {

    override fun invoke(rootView: View): FragmentLoginBinding {
        // id of the view looked up last; reported when that view is missing
        var id = R.id.fragment_login_email_input
        run {
            val emailInput = ViewBindings.findChildViewById<View>(rootView, id) as KeyboardListenerEditTextInput? ?: return@run
            id = R.id.fragment_login_email_input_layout
            val emailInputLayout = ViewBindings.findChildViewById<View>(rootView, id) as TextInputLayout? ?: return@run
            id = R.id.fragment_login_facebook_btn
            val fbSend = ViewBindings.findChildViewById<View>(rootView, id) as TextView? ?: return@run
            id = R.id.fragment_login_google_btn
            val googleSend = ViewBindings.findChildViewById<View>(rootView, id) as TextView? ?: return@run
            id = R.id.pa_send
            val pianoSend = ViewBindings.findChildViewById<View>(rootView, id) as View? ?: return@run
            id = R.id.face_background
            val faceBackground = ViewBindings.findChildViewById<View>(rootView, id) as View? ?: return@run
            id = R.id.line_background
            // This view is only checked for presence; the result is not kept.
            ViewBindings.findChildViewById<View>(rootView, id) as TextView? ?: return@run
            // The root itself must be a ConstraintLayout, otherwise this cast throws
            // ClassCastException instead of the missing-view exception.
            val rootLayout = rootView as ConstraintLayout
            id = R.id.email_send
            val submitView = ViewBindings.findChildViewById<View>(rootView, id) as View? ?: return@run
            val submit = ScrollPanelBinding(submitView as TextView, 0)
            id = R.id.fragment_login_title
            val title = ViewBindings.findChildViewById<View>(rootView, id) as TextView? ?: return@run
            id = 2131362180
            // This view is also only checked for presence.
            ViewBindings.findChildViewById<View>(rootView, id) as ConstraintLayout? ?: return@run
            return FragmentLoginBinding(
                rootLayout,
                emailInput,
                emailInputLayout,
                fbSend,
                googleSend,
                pianoSend,
                faceBackground,
                rootLayout,
                submit,
                title
            )
        }
        // Reached only through return@run. For example, if email_send is absent, id still holds
        // R.id.email_send, so the message names that resource.
        val resourceName = rootView.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

}
