/*
 * Gives keyboard feedback for one NoteChord on the fragment's keyboardView. Every kind turns the
 * chord's notes into MIDI values and filters the keyboard's child views with a KeyViewFilter built
 * from them. The matches then go to a different keyboard method for each kind. Kind 0 clears the
 * resumed flag on the fragment's staffTaskVC, and the default kind sets it.
 */
package com.galmefen.piano.keyboard.tasks.staff

import androidx.core.view.children
import com.galmefen.piano.keyboard.staff.ChordState
import app.staff.NoteChord
import app.staff.StaffChordView
import app.staff.StaffView
import keyboard.touch.KeyViewFilter
import logging.AppLogger

/**
 * Keyboard feedback for a chord: kind 0 highlights its keys, kind 1 shows them while audio plays,
 * any other kind shows a hint unless the chord was already hit.
 */
class StaffTaskRunnable : Runnable {
    val chord : NoteChord
    val kind : Int
    val fragment : StaffTaskFragment

    constructor(fragment : StaffTaskFragment, chord : NoteChord, kind : Int) {
        this.fragment = fragment
        this.chord = chord
        this.kind = kind
    }

    override fun run() {
        val chord = this.chord
        val fragment = this.fragment
        when (this.kind) {
            0 -> {
                fragment.getAudioState()
                val kb = fragment.keyboardView
                val selector = kb.children
                // Keys are matched by the MIDI note of their tag.
                val notes = chord.notes.map { it.pitch.midiValue() }
                // Repeated pitches collapse in the set, so each key matches at most once.
                val predicate = KeyViewFilter(notes.toSet(), 3)


                val correctViews = selector.filter(predicate).toList()
                kb.highlightKeys(correctViews)
                fragment.staffTaskVC.resumed.set(false)
            }
            1 -> {
                val audioState = fragment.getAudioState()
                val kb = fragment.keyboardView
                val selector = kb.children
                val notes = chord.notes.map { it.pitch.midiValue() }
                val predicate = KeyViewFilter(notes.toSet(), 3)

                // Once audio has stopped, this kind does nothing.
                if (audioState.isPlaying) {
                    val hintViews = selector.filter(predicate).toList()
                    kb.showCorrectKeys(hintViews)
                }
            }
            else -> {
                var shouldPerformHint = false
                val layoutPresenter = fragment.practicePresenter
                if (layoutPresenter != null) {
                    val staffLayout = layoutPresenter.staffView
                    val group = staffLayout.staffGroup
                    // The chord counts as hit if any staff in the group has a view for it whose
                    // first matching item is in HIT state. In that case the runnable returns
                    // before tapping or hinting.
                    shouldPerformHint = group.children.any { (it as StaffView).chordViewsByChord[chord]?.items?.firstOrNull { it.chord == chord }?.state == ChordState.HIT }
                    AppLogger.instance.debug("shouldPerformHint - check if already been hit: $shouldPerformHint")
                    if(shouldPerformHint) {
                        return
                    }
                }
                // With no presenter the hit check is skipped, and the hint keys are still marked
                // below.
                fragment.practicePresenter?.onNoteTapped(chord)
                fragment.staffTaskVC.resumed.set(true)
                fragment.getAudioState()
                val kb = fragment.keyboardView
                val selector = kb.children
                val notes = chord.notes.map { it.pitch.midiValue() }
                val predicate = KeyViewFilter(notes.toSet(), 3)

                    val hintViews = selector.filter(predicate).toList()
                    kb.markHintKeys(hintViews)
            }
        }
    }
}
