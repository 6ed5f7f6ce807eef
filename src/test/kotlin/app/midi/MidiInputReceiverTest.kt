/*
 * Sends raw MIDI bytes to MidiInputReceiver.onSend, whose MidiInputSource passes decoded notes to
 * a listener that records "on N" or "off N". JUnit builds a new test instance for each test, so
 * every test starts with an empty list.
 */
package app.midi

import org.robolectric.RuntimeEnvironment
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.audio.NotesListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MidiInputReceiverTest {

    /**
     * The listener's record of notes, in arrival order.
     */
    private val played = mutableListOf<String>()

    private val receiver = MidiInputReceiver(
        MidiInputSource(RuntimeEnvironment.getApplication() as PAApp, PAApp.component.userDefaultsProvider.get()).apply {
            noteListener = object : NotesListener {
                override fun noteOn(toneKey: Int) { played += "on $toneKey" }
                override fun noteOff(toneKey: Int) { played += "off $toneKey" }
            }
        }
    )

    /**
     * Each Int becomes a byte (0x93 becomes a negative byte), sent whole from offset 0 with the
     * given timestamp.
     */
    private fun send(timestamp: Long, vararg bytes: Int) =
        receiver.onSend(ByteArray(bytes.size) { bytes[it].toByte() }, 0, bytes.size, timestamp)

    @Test
    fun noteOnAndOffOnAnyChannel() {
        // 0x93 is a note-on with low nibble 3 (not channel 0), and 0x80 is a note-off; both reach
        // the listener.
        send(1, 0x93, 60, 100)
        send(2, 0x80, 60, 64)
        assertEquals(listOf("on 60", "off 60"), played)
    }

    @Test
    fun noteOnWithVelocityZeroIsNoteOff() {
        // Under MIDI's convention, a note-on with velocity 0 is reported as a note-off.
        send(1, 0x90, 64, 0)
        assertEquals(listOf("off 64"), played)
    }

    @Test
    fun otherMessagesAndRepeatedMessagesAreDroppedAChordsNotesAllPlay() {
        // 0xB0 is a control change and produces nothing.
        send(1, 0xB0, 64, 127) // control change
        send(1, 0x90, 60, 90) // a chord: its notes share one timestamp
        send(1, 0x90, 64, 90)
        // An identical message at the same timestamp is dropped, while a different note at that
        // timestamp, as in a chord, still plays.
        send(1, 0x90, 64, 90) // the same message again
        assertEquals(listOf("on 60", "on 64"), played)
    }

    @Test
    fun aPacketOfSeveralMessagesPlaysEachNote() {
        // Nine bytes hold three 3-byte messages, decoded in order; the last is a note-off for 67.
        send(1, 0x90, 60, 90, 0x90, 64, 90, 0x80, 67, 0)
        assertEquals(listOf("on 60", "on 64", "off 67"), played)
    }
}
