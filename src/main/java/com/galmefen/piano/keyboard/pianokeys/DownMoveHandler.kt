/*
 * Turns a pointer sliding from one key view to another into a press of the new key followed by a
 * release of the old one.
 */
package com.galmefen.piano.keyboard.pianokeys

import android.view.View

import keyboard.touch.TouchKeyboardView

class DownMoveHandler(private val touchBar: TouchKeyboardView) : (View?, View?, Int, Int) -> Unit {
    override fun invoke(currentView: View?, nextView: View?, pointerId: Int, window: Int) {
        // When the pointer is still over the same view and that view is already held by some
        // pointer, nothing changes, so a key is not pressed again on every move event.
        if (nextView == currentView && touchBar.activePointers.containsValue(currentView)) {
            return
        }
        if (currentView == null) {
            touchBar.pressKey(nextView, pointerId)
        } else {
            // The new key is pressed before the old one is released.
            touchBar.pressKey(nextView, pointerId)
            touchBar.releaseKey(currentView, pointerId)
        }
    }
}
