package audiomanager

import android.media.AudioManager

/**
 * Sets up the system audio routing the audio engine plays and records through.
 */
object AudioManagerUtils {

    /** Normal (media) mode, with the output following the headset as [onHeadsetChanged] does. */
    @JvmStatic
    fun configure(audioManager: AudioManager) {
        audioManager.mode = AudioManager.MODE_NORMAL
        onHeadsetChanged(audioManager)
    }

    /** Sound goes to a plugged-in headset, otherwise to the speaker. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun onHeadsetChanged(audioManager: AudioManager) {
        audioManager.isSpeakerphoneOn = !audioManager.isWiredHeadsetOn
    }
}
