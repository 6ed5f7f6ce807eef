/*
 * Keeps the shared AudioAPI singleton's output and input ports in step with Bluetooth SCO and
 * wired-headset broadcasts. When a Bluetooth SCO link connects, both ports switch to the Bluetooth
 * headset; any other SCO state resets them to speaker and built-in microphone. A wired plug-in
 * routes output to the headset, and input only if the headset has a microphone; unplugging resets
 * both. Broadcasts with other actions change nothing.
 */
package app.audio

import audiomanager.AudioManagerUtils
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import logging.AppLogger
import com.galmefen.piano.keyboard.audio.AudioAPI
import com.galmefen.piano.keyboard.audio.AudioBroadcastReceiver

class AudioRouteReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent is ignored before AudioAPI is fetched, so nothing is changed.
        if (intent == null) return

        val audioAPI = AudioAPI.getInstance()
        when (intent.action) {
            AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED -> {
                // A missing extra defaults to disconnected, and any state other than CONNECTED
                // (for example connecting or an error) takes the reset-to-speaker branch.
                val btConnected = intent.getIntExtra(
                    AudioManager.EXTRA_SCO_AUDIO_STATE,
                    AudioManager.SCO_AUDIO_STATE_DISCONNECTED
                ) == AudioManager.SCO_AUDIO_STATE_CONNECTED

                AppLogger.logger.info("ACTION_SCO_AUDIO_STATE_UPDATED btConnected: $btConnected")

                if (btConnected) {
                    audioAPI.audioOutput = AudioBroadcastReceiver.Port.HEADSET_BT.value
                    audioAPI.audioInput = AudioBroadcastReceiver.Port.HEADSET_BT.value
                } else {
                    audioAPI.audioOutput = AudioBroadcastReceiver.Port.SPEAKER.value
                    audioAPI.audioInput = AudioBroadcastReceiver.Port.MICROPHONE.value
                }
            }
            Intent.ACTION_HEADSET_PLUG -> {
                // Missing "state" or "microphone" extras default to 0, so such a broadcast counts
                // as an unplug or as a headset without a microphone.
                val isPluggedIn = intent.getIntExtra("state", 0) == 1
                val hasMic = intent.getIntExtra("microphone", 0) == 1

                AppLogger.logger.info("ACTION_HEADSET_PLUG isPluggedIn: $isPluggedIn hasMic: $hasMic")

                if (isPluggedIn) {
                    audioAPI.audioOutput = AudioBroadcastReceiver.Port.HEADSET_WIRED.value
                    audioAPI.audioInput = if (hasMic) AudioBroadcastReceiver.Port.HEADSET_WIRED.value else AudioBroadcastReceiver.Port.MICROPHONE.value
                } else {
                    audioAPI.audioOutput = AudioBroadcastReceiver.Port.SPEAKER.value
                    audioAPI.audioInput = AudioBroadcastReceiver.Port.MICROPHONE.value
                }
                // Runs after both ports are set, and only for wired-headset broadcasts, never for
                // SCO updates.
                AudioManagerUtils.onHeadsetChanged(context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
            }
        }
    }
}
