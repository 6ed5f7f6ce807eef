package carousel

/** Told when the soft keyboard of a KeyboardListenerEditTextInput is dismissed with Back. */
interface KeyboardListener {
    fun onKeyboardDismissed()
}
