package com.galmefen.piano.keyboard.pianokeys

import android.view.View

import pianoapp.client.ui.shared.keyboard.KeyboardTouchBar

class UpEventHandler(private val touchBar: KeyboardTouchBar) : (View?, View?, Int, Int) -> Unit {
    override fun invoke(currentView: View?, nextView: View?, pointerId: Int, window: Int) {
        // Finds the key this pointer holds, which is null when the pointer is unknown.
        val view = touchBar.activeViews[pointerId]
        touchBar.trackPointer(view, pointerId)
    }
}
