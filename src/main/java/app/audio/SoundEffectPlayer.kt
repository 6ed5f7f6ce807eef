/*
 * Plays short sound effects through a SoundPool set up for game sonification. The pool and its
 * attributes are built in init, and loading is handed to a CourseLoadTask on the Bolts background
 * executor, which receives this player. play only makes sound for a Sound that already has an id
 * in soundIds; otherwise it returns silently without logging.
 */
package app.audio

import bolts.Task
import android.media.AudioAttributes
import android.media.SoundPool
import app.course.CourseLoadTask
import logging.AppLogger
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.R

class SoundEffectPlayer(context: PAApp) {

    /**
     * Maps each Sound to its SoundPool sample id; a Sound without an entry cannot be played.
     */
    val soundIds = mutableMapOf<Sound, Int>()
    val loadedSounds = mutableMapOf<Int, Boolean>()
    val soundPool: SoundPool?

    init {
        val attributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        // At most 8 streams play at once; past that, SoundPool stops an existing stream to make
        // room.
        soundPool = SoundPool.Builder()
            .setAudioAttributes(attributes)
            .setMaxStreams(8)
            .build()
        // Sounds are loaded in the background
        Task.call(CourseLoadTask(9, this, context), Task.BACKGROUND_EXECUTOR)
    }

    fun play(sound: Sound) {
        val soundId = soundIds[sound] ?: return
        // Full left and right volume, priority 1, no looping (0), normal playback rate (1.0).
        soundPool?.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f)
        val logger = AppLogger.logger
        val sb = StringBuilder()
        sb.append("play ")
        sb.append(soundId)
        logger.debug(sb.toString())
    }

    /** The app's sound effects, each with its raw sound resource. */
    enum class Sound(val resId: Int) {
        CORRECT(R.raw.correct),
        WRONG(R.raw.wrong),
        TASK_CHECK(R.raw.task_check),
        TASK_SUCCESS(R.raw.task_success),
        TASK_FAILED(R.raw.task_failed),
        CROWD(R.raw.crowd),
        NOTIFICATION_OUT(R.raw.notification_out),
        FF_TASK_FALL_DOWN(R.raw.ff_task_fall_down),
        SELROVEX_UNLOCKED_POPUP(R.raw.selrovex_unlocked_popup),
        STAR_POINT(R.raw.star_point),
        STAR_BONUS_POINT(R.raw.star_bonus_point)
    }
}
