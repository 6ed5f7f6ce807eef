/*
 * Handles the keyboard's done action on a login text field: the field loses focus, is passed to
 * h0_2.n, and the owning fragment is refreshed. With screenType 0 the fragment is treated as a
 * LoginFragment and refreshLayout is called. With any other value it is treated as a
 * LoginEmailVerificationFragment and setupViews is called.
 */
package app.login.flow;

import android.view.KeyEvent;
import android.widget.TextView;

import androidx.datastore.preferences.protobuf.h0_2;

import com.galmefen.piano.keyboard.login.BaseLoginFragment;
import com.galmefen.piano.keyboard.login.LoginFragment;
import com.galmefen.piano.keyboard.login.verification.LoginEmailVerificationFragment;
import com.galmefen.piano.keyboard.utils.ui.KeyboardListenerEditTextInput;

public final class EditorDoneListener implements TextView.OnEditorActionListener {
    /**
     * Must match the fragment passed in, or the cast in onEditorAction throws ClassCastException.
     */
    public final int screenType;
    public final KeyboardListenerEditTextInput input;
    public final BaseLoginFragment fragment;

    public EditorDoneListener(KeyboardListenerEditTextInput keyboardListenerEditTextInput, BaseLoginFragment baseLoginFragment, int screenType) {
        this.screenType = screenType;
        this.input = keyboardListenerEditTextInput;
        this.fragment = baseLoginFragment;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        KeyboardListenerEditTextInput keyboardListenerEditTextInput = this.input;
        BaseLoginFragment baseLoginFragment = this.fragment;
        switch (screenType) {
            case 0:
                // 6 = EditorInfo.IME_ACTION_DONE
                if (actionId == 6) {
                    keyboardListenerEditTextInput.clearFocus();
                    h0_2.n(keyboardListenerEditTextInput);
                    ((LoginFragment) baseLoginFragment).refreshLayout();
                    // Returning true marks the action as consumed, so the editor's default done
                    // handling is skipped.
                    return true;
                }
                // Other action ids return false and are left to the default handling.
                return false;
            default:
                if (actionId == 6) {
                    keyboardListenerEditTextInput.clearFocus();
                    h0_2.n(keyboardListenerEditTextInput);
                    ((LoginEmailVerificationFragment) baseLoginFragment).setupViews();
                    return true;
                }
                return false;
        }
    }
}
