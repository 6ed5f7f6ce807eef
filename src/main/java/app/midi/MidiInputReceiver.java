package app.midi;

import android.media.midi.MidiReceiver;

import com.galmefen.piano.keyboard.midi.MidiKeyboard;

import java.util.Arrays;

public final class MidiInputReceiver extends MidiReceiver {
    public long lastTimestamp;
    private byte[] lastMessage = new byte[0];
    public final MidiInputSource owner;

    public final void onSend(byte[] msg, int offset, int count, long timestamp) {
        MidiKeyboard.MessageType type;
        long previous = this.lastTimestamp;
        byte[] message = msg == null ? null : Arrays.copyOfRange(msg, offset, offset + count);
        // A message that repeats the previous one's bytes with the same timestamp is skipped
        if (msg != null && !(previous == timestamp && Arrays.equals(message, this.lastMessage))) {
            // The timestamp and bytes are stored before the type is known, so they are recorded
            // for non-note messages as well.
            this.lastTimestamp = timestamp;
            this.lastMessage = message;
            // A packet may hold several messages of three bytes each, such as a chord's notes.
            for (int at = offset; at + 2 < offset + count; at += 3) {
                // The upper four bits hold the status: 128 (0x80) is note-off and 144 (0x90) is
                // note-on. The channel in the low four bits is ignored.
                switch (msg[at] & 240) {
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
                    int note = msg[at + 1] & 255;
                    int velocity = msg[at + 2] & 255;
                    // A note-on with zero velocity is treated as a note-off
                    if (type == MidiKeyboard.MessageType.NoteOn && velocity == 0) {
                        type = MidiKeyboard.MessageType.NoteOff;
                    }
                    // The cases are raw ordinals, so reordering the MessageType constants changes
                    // which owner method runs.
                    switch (type.ordinal()) {
                        case 0:
                            this.owner.noteOn(note);
                            break;
                        case 1:
                            this.owner.noteOff(note);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public MidiInputReceiver(MidiInputSource midiInputSource) {
        this.owner = midiInputSource;
    }
}
