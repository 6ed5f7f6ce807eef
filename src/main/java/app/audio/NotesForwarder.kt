/*
 * Passes each note event first to the AudioAPI singleton to sound it, then to the keyboard task
 * fragment.
 */
package app.audio

import com.galmefen.piano.keyboard.audio.AudioAPI
import com.galmefen.piano.keyboard.audio.NotesListener
import com.galmefen.piano.keyboard.tasks.keyboard.KeyboardTaskFragment

class NotesForwarder(private val listener: KeyboardTaskFragment) : NotesListener {

    override fun noteOff(note: Int) {
        AudioAPI.getInstance().noteOff(note)
        listener.noteOff(note)
    }

    override fun noteOn(note: Int) {
        // Every note-on plays at a fixed velocity of 100.
        AudioAPI.getInstance().noteOn(note, 100)
        listener.noteOn(note)
    }
}
