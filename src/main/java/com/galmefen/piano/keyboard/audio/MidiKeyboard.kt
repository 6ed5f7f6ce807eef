/*
 * Opens every attached MIDI device that has output ports, decodes the note-on and note-off bytes
 * it sends, and passes each note to an optional listener. Setup in init registers for hot-plug
 * callbacks on the main looper and runs devices already present through onDeviceAdded. Each opened
 * device connects its port 0 to one shared receiver, whose onSend calls the outer noteOn and
 * noteOff. Devices and ports are tracked by device id so that removal or close can release them.
 */
package com.galmefen.piano.keyboard.audio

import android.content.Context
import android.content.pm.PackageManager
import android.media.midi.MidiDevice
import android.media.midi.MidiDeviceInfo
import android.media.midi.MidiDeviceStatus
import android.media.midi.MidiManager
import android.media.midi.MidiOutputPort
import android.media.midi.MidiReceiver
import android.os.Handler
import android.os.Looper

import com.galmefen.piano.keyboard.audio.NotesListener
import core.util.HexDump

import java.io.Closeable

import timber.log.Timber

class MidiKeyboard(context: Context) : MidiManager.DeviceCallback(), Closeable, NotesListener {

    private var outputPort: MidiOutputPort? = null

    private val openDevices = mutableMapOf<Int, MidiDevice>()

    private val outputPorts = mutableMapOf<Int, MidiOutputPort>()

    /**
     * Null when the device lacks MIDI support; every later use goes through a safe call, so the
     * class then does nothing.
     */
    private val midiManager: MidiManager? =
        if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_MIDI))
            context.getSystemService(Context.MIDI_SERVICE) as MidiManager
        else null

    var listener: NotesListener? = null

    /**
     * One receiver serves every connected port and is built on first use.
     */
    private val midiReceiver: Lazy<MidiInputReceiver> = lazy {
        MidiInputReceiver()
    }

    init {
        if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_MIDI)) {
            Timber.i("MIDI input is supported")
            val m = midiManager
            if (m == null) {
                Timber.w("MIDI service returned null")
            } else {
                // Device callbacks and open results arrive on the main thread, where the maps are
                // changed.
                m.registerDeviceCallback(this, Handler(Looper.getMainLooper()))
                val infos: Array<MidiDeviceInfo> = m.devices
                Timber.i("${infos.size} MIDI devices found")
                // Devices attached before registration take the same path as ones plugged in
                // later.
                for (i in infos) {
                    onDeviceAdded(i)
                }
            }
        } else {
            Timber.w("MIDI input is not supported")
        }

    }

    override fun onDeviceAdded(deviceInfo: MidiDeviceInfo?) {
        if (deviceInfo == null) return

        Timber.i("MIDI deviceAdded: $deviceInfo")

        // Only devices that send data have output ports; input-only devices are skipped.
        if (deviceInfo.outputPortCount > 0) {
            midiManager?.openDevice(
                deviceInfo,
                MidiManager.OnDeviceOpenedListener { device ->
                    if (device == null) Timber.e("could not open deviceInfo $device")
                    else {
                        // Every opened device and its port are kept so they can be released.
                        openDevices[device.info.id] = device
                        // Only port 0 is opened, and the field keeps the port opened most
                        // recently.
                        outputPort = device.openOutputPort(0)
                        if (outputPort == null) Timber.e("Cannot open output port")
                        outputPort?.let { outputPorts[device.info.id] = it }

                        outputPort?.connect(midiReceiver.value)
                    }
                },
                Handler(Looper.getMainLooper())
            )
        }
    }


    override fun onDeviceRemoved(device: MidiDeviceInfo?) {
        Timber.i("MIDI deviceRemoved: $device")
        if (device != null) {
            // The receiver is disconnected before the port closes; an unknown id finds nothing in
            // either map and is ignored.
            outputPorts.remove(device.id)?.let { it.disconnect(midiReceiver.value); it.close() }
            openDevices.remove(device.id)?.close()
        }
    }

    override fun onDeviceStatusChanged(status: MidiDeviceStatus?) {
        Timber.i("MIDI deviceStatusChanged: $status")
    }

    override fun close() {
        // Clearing the listener first means notes still arriving while ports are released are not
        // forwarded.
        listener = null
        midiManager?.unregisterDeviceCallback(this)
        for (p in outputPorts.values) {
            p.disconnect(midiReceiver.value)
            p.close()
        }
        outputPorts.clear()
        for (d in openDevices.values) d.close()
        openDevices.clear()
        outputPort = null
    }

    /**
     * Called from the receiver; the note is dropped when no listener is set.
     */
    override fun noteOn(note: Int) {
        Timber.d("$note")
        listener?.noteOn(note)
    }

    override fun noteOff(note: Int) {
        Timber.d("$note")
        listener?.noteOff(note)
    }

    enum class MessageType {
        NoteOn,
        NoteOff,
        Other
    }

    inner class MidiInputReceiver : MidiReceiver() {

        /**
         * The timestamp and bytes of the last accepted message, used to spot an exact repeat.
         */
        private var lastTimestamp: Long = 0L

        private var lastMessage: ByteArray = ByteArray(0)

        @Suppress("OverridingDeprecatedMember")
        override fun onSend(msg: ByteArray?, offset: Int, count: Int, timestamp: Long) {
            if (msg == null) return
            // A message that repeats the previous one's bytes with the same timestamp is dropped.
            val current = msg.copyOfRange(offset, offset + count)
            // For example, bytes 90 3C 64 at timestamp 5 followed by the same bytes at timestamp 5
            // causes the second call to return early.
            if (lastTimestamp == timestamp && current.contentEquals(lastMessage)) {
                return
            } else {
                lastTimestamp = timestamp
                lastMessage = current
            }

            // Hex dump of the raw bytes for logging
            val chars = CharArray(msg.size * 2)
            for (index in msg.indices) {
                // Masking turns a byte such as 0x90, which is -112 as a signed value, into 144
                // before it is split into its high and low nibbles.
                val value = msg[index].toInt() and 0xff
                chars[index * 2] = HexDump.HEX_CHARS[value ushr 4]
                chars[index * 2 + 1] = HexDump.HEX_CHARS[value and 0x0f]
            }
            val hex = String(chars).substring(0, 20)

            Timber.d("receiver: $this ts: $timestamp, offset: $offset, count: $count, msg: $hex")
            // A packet may hold several messages of three bytes each, such as a chord's notes.
            for (at in offset until offset + count - 2 step 3) {
                var messageType = MessageType.Other

                // Only the high nibble is checked, so messages on any channel are accepted.
                when (msg[at].toInt() and 0xF0) {
                    0x90 -> messageType = MessageType.NoteOn
                    0x80 -> messageType = MessageType.NoteOff
                    else -> {
                    }
                }

                if (messageType == MessageType.Other) continue

                val note = msg[at + 1].toInt() and 0xff
                val velocity = msg[at + 2].toInt() and 0xff

                // A note-on with zero velocity is treated as a note-off
                if (messageType == MessageType.NoteOn && velocity == 0) {
                    messageType = MessageType.NoteOff
                }

                when (messageType) {
                    MessageType.NoteOn -> noteOn(note)
                    MessageType.NoteOff -> noteOff(note)
                    else -> {
                    }
                }
            }
        }
    }

}
