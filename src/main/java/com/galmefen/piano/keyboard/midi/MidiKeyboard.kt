package com.galmefen.piano.keyboard.midi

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

import com.galmefen.piano.keyboard.settings.InputSelectionActivityVC

import com.galmefen.piano.keyboard.audio.NotesListener
import com.galmefen.piano.keyboard.config.UserDefaults

import androidx.lifecycle.MutableLiveData

import timber.log.Timber

import java.io.Closeable

/**
 * Device callbacks and device opens are delivered on the main looper.
 */
class MidiKeyboard(context: Context, private val userDefaults: UserDefaults) : MidiManager.DeviceCallback(),
    Closeable, NotesListener {

    enum class MessageType {
        NoteOn,
        NoteOff,
        Other
    }

    private inner class MidiInputReceiver : MidiReceiver() {
        private var lastTimestamp = 0L
        private var lastMessage = ByteArray(0)

        override fun onSend(data: ByteArray?, offset: Int, count: Int, timestamp: Long) {
            if (data != null) {
                // A message with the same timestamp and the same bytes as the previous one is
                // ignored.
                val message = data.copyOfRange(offset, offset + count)
                if (lastTimestamp == timestamp && message.contentEquals(lastMessage)) {
                    return
                }
                lastTimestamp = timestamp
                lastMessage = message

                // A packet may hold several messages of three bytes each, such as a chord's notes.
                for (at in offset until offset + count - 2 step 3) {
                    // Upper nibble of the status byte: 0x80 is note off, 0x90 is note on
                    val midiCommand =
                        when (data[at].toInt() and 0xf0) {
                            0x80 -> MessageType.NoteOff
                            0x90 -> MessageType.NoteOn
                            else -> MessageType.Other
                        }
                    // Channel bits are masked off above, so 0x93 counts as note on for any channel;
                    // every other status type is skipped.
                    if (midiCommand == MessageType.Other) {
                        continue
                    }
                    // The mask turns the signed byte into 0..255, so byte -1 becomes 255.
                    val note = data[at + 1].toInt() and 0xff
                    val velocity = data[at + 2].toInt() and 0xff

                    val messageType =
                        when {
                            // In MIDI, a note on with velocity 0 means note off.
                            velocity == 0 && midiCommand == MessageType.NoteOn -> MessageType.NoteOff
                            else -> midiCommand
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

    /**
     * Null when the device lacks the MIDI feature; every use goes through a null check.
     */
    private val midiManager: MidiManager? =
        when (context.packageManager.hasSystemFeature(PackageManager.FEATURE_MIDI)) {
            true -> context.getSystemService(Context.MIDI_SERVICE) as MidiManager
            else -> null
        }

    var deviceName: String? = null
        private set

    var isConnected: Boolean = false
        private set
    val connectionState = MutableLiveData<Boolean>()

    /**
     * Stores the input source under "ists" and publishes the new state to connectionState. It is
     * called with false when the tracked device is removed.
     */
    fun updateConnected(isConnected: Boolean) {
        this.isConnected = isConnected
        userDefaults.savePrefs(
            "ists", if (isConnected)
                InputSelectionActivityVC.InputSourceType.MIDI.toString()
            else
                InputSelectionActivityVC.InputSourceType.NONE.toString()
        )
        connectionState.postValue(isConnected)
    }

    private var outputPort: MidiOutputPort? = null
    private var openedDevice: MidiDevice? = null
    var noteListener: NotesListener? = null

    private val receiver by lazy { MidiInputReceiver() }

    init {
        val isMidiSupported =
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_MIDI)
        if (isMidiSupported) {
            Timber.i("MIDI input is supported")
            val manager = midiManager
            if (manager == null) {
                Timber.w("MIDI service returned null")
            } else {
                manager.registerDeviceCallback(this, Handler(Looper.getMainLooper()))
                val devices = manager.devices
                val message = StringBuilder()
                    .append(devices.size)
                    .append(" MIDI devices found")
                    .toString()
                Timber.i(message)

                // Open all devices that are already attached
                for (device in devices) {
                    onDeviceAdded(device)
                }
            }
        } else {
            Timber.w("MIDI input is not supported")
        }
    }

    /**
     * Notes arriving after close are not forwarded, because noteListener is null.
     */
    override fun close() {
        noteListener = null
        receiver.flush()
        midiManager?.unregisterDeviceCallback(this)
        outputPort?.close()
        outputPort = null
        openedDevice?.close()
        openedDevice = null
    }

    override fun noteOff(note: Int) {
        Timber.d(note.toString())
        noteListener?.noteOff(note)
    }

    override fun noteOn(note: Int) {
        Timber.d(note.toString())
        noteListener?.noteOn(note)
    }

    override fun onDeviceAdded(deviceInfo: MidiDeviceInfo?) {
        if (deviceInfo == null) {
            return
        }
        Timber.i("MIDI deviceAdded: $deviceInfo")
        // Is this actually an output (from a physical keyboard) port?
        if (deviceInfo.outputPortCount > 0) {
            midiManager?.openDevice(
                deviceInfo,
                { device: MidiDevice? ->
                    if (device == null) {
                        Timber.d("could not open deviceInfo $device")
                    } else {
                        // Only port 0 is used. Each opened device replaces outputPort and
                        // deviceName, so the last one opened is the one tracked.
                        outputPort?.close()
                        openedDevice?.close()
                        openedDevice = device
                        outputPort = device.openOutputPort(0)
                        if (outputPort == null) {
                            Timber.d("Cannot open output port")
                        }
                        outputPort?.connect(receiver)
                        deviceName = deviceInfo.properties.getString(MidiDeviceInfo.PROPERTY_NAME, "N/A")
                    }
                }, Handler(Looper.getMainLooper())
            )
        }
    }

    override fun onDeviceRemoved(device: MidiDeviceInfo?) {
        Timber.i("MIDI deviceRemoved: $device")
        val name = device?.properties?.getString(MidiDeviceInfo.PROPERTY_NAME, "N/A")
        // The name is cleared and the connection reported lost only when the removed device
        // matches the tracked one; a null device matches only a null name.
        if (deviceName == name) {
            deviceName = null
            updateConnected(false)
        }
    }

    override fun onDeviceStatusChanged(status: MidiDeviceStatus?) {
        Timber.i("MIDI deviceStatusChanged: $status")
        // Nothing changes until a port has been opened and status is non-null and belongs to the
        // opened device. Connected means
        // that port has at least one open connection.
        val portNum = outputPort?.portNumber
        if (portNum != null) {
            if (status != null && status.deviceInfo.id == openedDevice?.info?.id) {
                updateConnected(status.getOutputPortOpenCount(portNum) > 0)
            }
        }
        Timber.i("MIDI device connected: $isConnected")
    }
}
