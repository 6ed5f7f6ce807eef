/*
 * Holds the login screen's views, all supplied by its builder. It looks nothing up itself. getRoot
 * returns the constructor's root, which is a separate parameter from fragmentLoginRoot.
 */
package databinding

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import app.ui.binding.ScrollPanelBinding
import com.galmefen.piano.keyboard.utils.ui.KeyboardListenerEditTextInput
import com.google.android.material.textfield.TextInputLayout

/** The views of fragment_login, built by the login screen's BindingFactory. */
class FragmentLoginBinding(
    private val rootView: ConstraintLayout,
    val fragmentLoginEmailInput: KeyboardListenerEditTextInput,
    val fragmentLoginEmailInputLayout: TextInputLayout,
    val fragmentLoginFacebookBtn: TextView,
    val fragmentLoginGoogleBtn: TextView,
    val paSend: View,
    val faceBackground: View,
    val fragmentLoginRoot: ConstraintLayout,
    val submit: ScrollPanelBinding,
    val fragmentLoginTitle: TextView
) : ViewBinding {
    /**
     * Returns the root as a plain View, although it was given as a ConstraintLayout.
     */
    override fun getRoot(): View = rootView
}
