package com.galmefen.piano.keyboard.pianokeys

import android.view.View

import pianoapp.client.ui.shared.keyboard.KeyboardTouchBar

/**
 * Starts tracking a pointer when it goes down.
 */
class PointerDownHandler(private val touchBar: KeyboardTouchBar) : (View?, View?, Int, Int) -> Unit {
    override fun invoke(currentView: View?, nextView: View?, pointerId: Int, window: Int) {
        // A pointer id already in activeViews is ignored, so a repeated down does not track it
        // twice.
        if (touchBar.activeViews.containsKey(pointerId)) {
            return
        }
        touchBar.trackPointer(nextView, pointerId)
        // Any previous key is released only after the new view is tracked.
        currentView?.let { current ->
            touchBar.releaseKey(current, pointerId)
        }
    }
}
