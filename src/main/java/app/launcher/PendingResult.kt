package app.launcher

import android.content.Context
import com.galmefen.piano.keyboard.audio.AudioAPI
import com.galmefen.piano.keyboard.config.ConfigFile
import com.galmefen.piano.keyboard.config.Defaults
import java.util.concurrent.Callable

/**
 * One background step of the launch, run through Task.call; [kind] selects it and [owner] is cast
 * to the type that step needs: 1 loads the audio engine's native library for the app and starts the
 * engine, 2 applies a campaign attribution that arrived before the config, 3 runs a queued campaign
 * config job.
 */
class PendingResult(private val owner: Any?, private val kind: Int) : Callable<Any?> {
    override fun call(): Any? {
        return when (kind) {
            1 -> {
                AudioAPI.initialize(owner as Context)
                // The engine's note detector, its player and MIDI synth (the piano sound font), then it runs.
                AudioAPI.getInstance().apply {
                    createDetector(owner.assets)
                    createPlayer(owner)
                    createMidiPlayer(owner.assets, Defaults.DEFAULT_PIANO_SOUND_FONT_FILE_NAME)
                    start()
                }
            }
            2 -> (owner as Launcher).configFile.applyCampaignAttribution()
            else -> (owner as ConfigFile.UpdateCampaignJob).execute()
        }
    }
}
