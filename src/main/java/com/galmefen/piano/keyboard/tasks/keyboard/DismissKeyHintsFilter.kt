/*
 * Selects key views whose SynthNote tag holds one of the listed notes.
 */
package com.galmefen.piano.keyboard.tasks.keyboard

import android.view.View

import com.galmefen.piano.keyboard.pianokeys.SynthNote

class DismissKeyHintsFilter(val notes: List<Any?>) : (View) -> Boolean {
    override fun invoke(view: View): Boolean {
        // Views without a tag are skipped before the cast, so only a set tag must be a SynthNote.
        return view.tag != null && notes.contains((view.tag as SynthNote).note)
    }
}
