/*
 * Keyboard view for a staff task that keeps touches from reaching its keys while the owning
 * fragment's audio is playing, and hands control to the task player activity instead.
 */
package com.galmefen.piano.keyboard.tasks.staff

import android.content.Context
import android.view.MotionEvent
import com.galmefen.piano.keyboard.pianokeys.KeyboardView
import com.galmefen.piano.keyboard.tasks.player.TaskPlayerActivity
import com.galmefen.piano.keyboard.tasks.player.TaskPlayerRunnable

class StaffKeyboardView : KeyboardView {
    val fragment : StaffTaskFragment

    constructor(context : Context, attrs : Int, fragment : StaffTaskFragment) : super(context, attrs) {
        this.fragment = fragment
    }

    // While audio is playing, a touch pauses the player and the event is swallowed.
    override fun onInterceptTouchEvent(event : MotionEvent?) : Boolean {
        if(this.fragment.getAudioState().isPlaying) {
            val activity = this.fragment.taskPlayerActivity2
            // With no activity attached nothing is paused, but true is still returned, so the
            // touch is swallowed all the same.
            if(activity != null) {
                val activity1 = activity as TaskPlayerActivity
                activity1.pausePlayer()
                ((activity1.taskControllerLayout.postDelayed(TaskPlayerRunnable(activity1, 1), 150L)))
            }
            return true
        }
        else {
            return false
        }
    }
}
