package app.midi;

import android.media.midi.MidiReceiver;

import com.galmefen.piano.keyboard.midi.MidiKeyboard;

public final class MidiInputReceiver extends MidiReceiver {
    public long lastTimestamp;
    public final MidiInputSource owner;

    public final void onSend(byte[] msg, int offset, int count, long timestamp) {
        MidiKeyboard.MessageType type;
        long previous = this.lastTimestamp;
        // Messages carrying the same timestamp as the previous one are skipped
        if (msg != null && previous != timestamp) {
            // The timestamp is stored before the type is known, so a non-note message still
            // suppresses a following message that has the same timestamp.
            this.lastTimestamp = timestamp;
            // The upper four bits hold the status: 128 (0x80) is note-off and 144 (0x90) is
            // note-on. The channel in the low four bits is ignored.
            switch (msg[offset] & 240) {
                case 128:
                    type = MidiKeyboard.MessageType.NoteOff;
                    break;
                case 144:
                    type = MidiKeyboard.MessageType.NoteOn;
                    break;
                default:
                    type = MidiKeyboard.MessageType.Other;
                    break;
            }
            if (type != MidiKeyboard.MessageType.Other) {
                // Reads the two data bytes after the status byte as unsigned values from 0 to 255.
                int note = msg[offset + 1] & 255;
                int velocity = msg[offset + 2] & 255;
                // A note-on with zero velocity is treated as a note-off
                if (type == MidiKeyboard.MessageType.NoteOn && velocity == 0) {
                    type = MidiKeyboard.MessageType.NoteOff;
                }
                // The cases are raw ordinals, so reordering the MessageType constants changes
                // which owner method runs.
                switch (type.ordinal()) {
                    case 0:
                        this.owner.noteOn(note);
                        return;
                    case 1:
                        this.owner.noteOff(note);
                        return;
                    default:
                        return;
                }
            }
        }
    }

    public MidiInputReceiver(MidiInputSource midiInputSource) {
        this.owner = midiInputSource;
    }
}
