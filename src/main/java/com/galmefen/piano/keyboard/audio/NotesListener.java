/*
 * Callback pair for the start and end of a note, each identified by an int key.
 */
package com.galmefen.piano.keyboard.audio;

public interface NotesListener {

    void noteOn(int toneKey);

    void noteOff(int toneKey);
}
