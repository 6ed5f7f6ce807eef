/*
 * Maps MidiKeyboard.MessageType ordinals to switch case numbers: 1 for NoteOn, 2 for NoteOff and 0
 * for any other type. Each entry catches NoSuchFieldError, so a missing constant leaves its slot
 * at 0.
 */
package app.midi;

import com.galmefen.piano.keyboard.midi.MidiKeyboard;

public abstract class MidiMessageTypeSwitchMap {
    public static final int[] $SwitchMap$com$galmefen$piano$keyboard$midi$MidiKeyboard$MessageType;

    static {
        int[] mapping = new int[MidiKeyboard.MessageType.values().length];
        $SwitchMap$com$galmefen$piano$keyboard$midi$MidiKeyboard$MessageType = mapping;
        try {
            mapping[MidiKeyboard.MessageType.NoteOn.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[MidiKeyboard.MessageType.NoteOff.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
