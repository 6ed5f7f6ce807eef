package com.galmefen.piano.keyboard.pianokeys

import android.view.View

import keyboard.touch.TouchKeyboardView

/**
 * Starts tracking a pointer when it goes down.
 */
class PointerDownHandler(private val touchBar: TouchKeyboardView) : (View?, View?, Int, Int) -> Unit {
    override fun invoke(currentView: View?, nextView: View?, pointerId: Int, window: Int) {
        // A pointer id already in activePointers is ignored, so a repeated down does not track it
        // twice.
        if (touchBar.activePointers.containsKey(pointerId)) {
            return
        }
        touchBar.pressKey(nextView, pointerId)
        // Any previous key is released only after the new view is tracked.
        currentView?.let { current ->
            touchBar.releaseKey(current, pointerId)
        }
    }
}
