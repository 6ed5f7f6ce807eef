/*
 * Handles a pointer lifting by releasing whatever key was recorded for it.
 */
package com.galmefen.piano.keyboard.pianokeys

import android.view.View

import keyboard.touch.TouchKeyboardView

class UpEventHandler(private val touchBar: TouchKeyboardView) : (View?, View?, Int, Int) -> Unit {
    override fun invoke(currentView: View?, nextView: View?, pointerId: Int, window: Int) {
        // The view comes from activePointers by pointer id, not from the view arguments.
        val view = touchBar.activePointers[pointerId]
        touchBar.releaseKey(view, pointerId)
    }
}
