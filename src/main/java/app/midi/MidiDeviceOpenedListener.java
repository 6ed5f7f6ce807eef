/*
 * Handles the result of opening a MIDI device. It opens port 0 of the device's output ports and
 * closes any port the owning MidiInputSource held before replacing it. It then connects the new
 * port to the receiver from the owner's lazyWriter and records the device's name as the selected
 * one.
 */
package app.midi;

import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiManager;
import android.media.midi.MidiOutputPort;
import android.media.midi.MidiSender;

import java.io.IOException;

import logging.AppLogger;

public final class MidiDeviceOpenedListener implements MidiManager.OnDeviceOpenedListener {
    public final MidiDeviceInfo deviceInfo;
    public final MidiInputSource owner;


    public final void onDeviceOpened(MidiDevice midiDevice) {
        // A null device means opening failed, and the owner's port and name are left unchanged.
        if (midiDevice == null) {
            AppLogger.logger.debug("could not open deviceInfo " + midiDevice);
        } else {
            MidiOutputPort port = midiDevice.openOutputPort(0);
            MidiInputSource midiInputSource = this.owner;
            if (midiInputSource.outputPort != null) {
                try {
                    // A failure to close the old port is only logged, and the replacement still
                    // proceeds.
                    midiInputSource.outputPort.close();
                } catch (IOException e) {
                    AppLogger.logger.debug("Cannot close previous output port");
                }
            }
            midiInputSource.outputPort = port;
            // A null port is still stored, leaving the owner with no port, yet the name is updated
            // anyway.
            if (port == null) {
                AppLogger.logger.debug("Cannot open output port");
            }
            MidiSender sender = midiInputSource.outputPort;
            if (sender != null) {
                sender.connect((MidiInputReceiver) midiInputSource.lazyWriter.getValue());
            }
            // Falls back to "N/A" when the device reports no name property.
            this.owner.selectedName = this.deviceInfo.getProperties().getString("name", "N/A");
        }
    }

    public MidiDeviceOpenedListener(MidiInputSource midiInputSource, MidiDeviceInfo midiDeviceInfo) {
        this.owner = midiInputSource;
        this.deviceInfo = midiDeviceInfo;
    }
}
