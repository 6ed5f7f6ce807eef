package com.galmefen.piano.keyboard.audio

/**
 * The audio routes AudioRouteReceiver switches between; [Port.value] is the port name AudioAPI's
 * audioInput and audioOutput hold ("speaker" and "microphone" by default).
 */
class AudioBroadcastReceiver {

    enum class Port(val value: String) {
        SPEAKER("speaker"),
        MICROPHONE("microphone"),
        HEADSET_WIRED("headset_wired"),
        HEADSET_BT("headset_bt")
    }
}
