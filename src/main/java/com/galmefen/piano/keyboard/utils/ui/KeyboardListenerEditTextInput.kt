/*
 * Edit text that treats a Back key release, seen before the input method handles it, as the soft
 * keyboard being dismissed: it notifies the optional listener, drops focus, and still passes the
 * event on.
 */
package com.galmefen.piano.keyboard.utils.ui

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import carousel.KeyboardListener
import com.google.android.material.textfield.TextInputEditText

class KeyboardListenerEditTextInput(context: Context, attrs: AttributeSet?) : TextInputEditText(context, attrs) {

    var keyboardListener: KeyboardListener? = null


    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
            keyboardListener?.onKeyboardDismissed()
            clearFocus()
        }
        return super.onKeyPreIme(keyCode, event)
    }

}
