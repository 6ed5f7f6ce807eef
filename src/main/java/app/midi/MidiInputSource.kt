/*
 * Tracks MIDI devices through Android's MidiManager and relays note on and off events to the
 * current noteListener. If the device has the MIDI feature, the constructor registers this object
 * for device callbacks on the main looper and opens every device already present that has output
 * ports, each through a MidiDeviceOpenedListener. This class never sets selectedName or outputPort
 * to a device. Removal and status events compare device names against selectedName to update
 * isConnected, the stored input source type and the inputConnected LiveData.
 */
package app.midi

import android.content.Context
import android.content.pm.PackageManager
import android.media.midi.MidiDeviceInfo
import android.media.midi.MidiDeviceStatus
import android.media.midi.MidiManager
import android.media.midi.MidiOutputPort
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.audio.NotesListener
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.settings.InputSelectionActivityVC.InputSourceType
import logging.AppLogger
import java.io.Closeable

class MidiInputSource(context: PAApp, private val userDefaults: UserDefaults) :
    MidiManager.DeviceCallback(), Closeable, NotesListener {

    private val midiManager: MidiManager?
    var noteListener: NotesListener? = null

    var isConnected = false
    @JvmField var selectedName: String? = null
    @JvmField var outputPort: MidiOutputPort? = null
    @JvmField val lazyWriter: Lazy<MidiInputReceiver> = lazy { MidiInputReceiver(this) }

    init {
        // Without the MIDI feature midiManager stays null, and the later calls made through it do
        // nothing.
        midiManager = if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_MIDI)) {
            context.getSystemService(Context.MIDI_SERVICE) as MidiManager
        } else {
            null
        }
        if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_MIDI)) {
            AppLogger.info("MIDI input is supported")
            if (midiManager == null) {
                AppLogger.warn("MIDI service returned null")
            } else {
                midiManager.registerDeviceCallback(this, Handler(Looper.getMainLooper()))
                val devices = midiManager.devices
                AppLogger.info("${devices.size} MIDI devices found")
                // Devices present before registration are handled as if they had just been added.
                for (info in devices) onDeviceAdded(info)
            }
        } else {
            AppLogger.warn("MIDI input is not supported")
        }
    }

    /**
     * Property initializers run in source order, so this is still unset while init runs;
     * onDeviceAdded, the only callback that init calls directly, does not touch it.
     */
    val inputConnected = MutableLiveData<Boolean>()

    override fun close() {
        noteListener = null
        // Reading lazyWriter.value creates the receiver on first access, so close builds one if
        // none exists yet before flushing it.
        lazyWriter.value.flush()
    }

    //region Input events

    override fun noteOff(note: Int) {
        AppLogger.debug(note.toString())
        noteListener?.noteOff(note)
    }

    override fun noteOn(note: Int) {
        AppLogger.debug(note.toString())
        noteListener?.noteOn(note)
    }

    //endregion

    //region Device callback

    override fun onDeviceAdded(info: MidiDeviceInfo?) {
        info ?: return
        AppLogger.info("MIDI deviceAdded: $info")
        // Only a device with output ports can send notes to the app, so any other device is not
        // opened.
        if (info.outputPortCount <= 0) return
        midiManager?.openDevice(info, MidiDeviceOpenedListener(this, info),
            Handler(Looper.getMainLooper())
        )
    }

    override fun onDeviceRemoved(info: MidiDeviceInfo?) {
        AppLogger.info("MIDI deviceRemoved: $info")
        // A null info gives a null name, and a missing name gives "N/A". Only the removal of the
        // selected device clears it, marks input as disconnected and resets the source to NONE.
        val name = info?.properties?.getString(MidiDeviceInfo.PROPERTY_NAME, "N/A")
        if (selectedName == name) {
            selectedName = null
            isConnected = false
            userDefaults.inputSourceType = InputSourceType.NONE
            // LiveData.value may only be set on the main thread, which the main-looper Handler
            // given at registration provides.
            inputConnected.value = false
        }
    }

    override fun onDeviceStatusChanged(status: MidiDeviceStatus?) {
        AppLogger.info("MIDI deviceStatusChanged: $status")
        // Nothing changes until outputPort is set, nor for another device's status.
        outputPort?.let { outputPort ->
            val portNumber = outputPort.portNumber
            // E.g. if selectedName is "Keys", a status from "Keys" whose port has an open count of
            // 1 sets MIDI, and an open count of 0 sets NONE.
            if (status != null && status.deviceInfo.properties.getString(MidiDeviceInfo.PROPERTY_NAME, "N/A") == selectedName) {
                // Connected means some client has this port number open on the selected device.
                isConnected = status.getOutputPortOpenCount(portNumber) > 0
                userDefaults.inputSourceType = if (isConnected) InputSourceType.MIDI else InputSourceType.NONE
                inputConnected.value = isConnected
            }
        }
        // This line is logged on every status event, even when nothing changed.
        AppLogger.info("MIDI device connected: $isConnected")
    }

    //endregion
}
