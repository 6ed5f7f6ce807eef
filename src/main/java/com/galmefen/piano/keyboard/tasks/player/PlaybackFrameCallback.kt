/*
 * Drives task playback once per display frame while the controller has a start time. Each frame it
 * reports the clock, updates the remaining-time text and progress, releases queued events that are
 * due, and reposts itself. Setting startTimeMillis to zero or below ends the chain at the next
 * frame.
 */
package com.galmefen.piano.keyboard.tasks.player

import android.view.Choreographer
import java.util.concurrent.TimeUnit
import kotlin.math.roundToLong
import logging.AppLogger

public class PlaybackFrameCallback(public val playback: TaskPlaybackController) : Choreographer.FrameCallback {

    override fun doFrame(frameTimeNanos: Long) {
        if (playback.startTimeMillis > 0) {
            val currentTimeMillis = System.currentTimeMillis()
            playback.quizEventListener?.onPositionChanged(currentTimeMillis)

            val elapsed = currentTimeMillis - playback.startTimeMillis
            // toSeconds truncates, so event progress moves in whole-second steps; for example,
            // speed 50 with 30000 ms elapsed gives 15 seconds.
            val elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(elapsed).toFloat()
            val playerProgress = playback.speedProvider.getSpeed() / 100f * elapsedSeconds // in seconds
            if (!playback.isPaused && playback.duration.toInt() != 0) {
                val durationMs = TimeUnit.SECONDS.toMillis(playback.duration.toLong()).toFloat()
                val evaluatedDuration = durationMs / (playback.speedProvider.getSpeed() / 100f) // in millis
                // Example: a duration of 60 s at speed 50 gives 120000 ms. After 30000 ms, 90000
                // ms remain, shown as 01:30, with progress 2500 on a 0–10000 scale.
                val remainingTimestamp = (evaluatedDuration - elapsed).roundToLong()
                if (remainingTimestamp >= 0) {
                    val remainingTimeFormatted = String.format("%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(remainingTimestamp),
                            TimeUnit.MILLISECONDS.toSeconds(remainingTimestamp) % TimeUnit.MINUTES.toSeconds(1))

                    playback.actionEventListener?.updateTimeLeft(remainingTimeFormatted, elapsed.toDouble() / evaluatedDuration * 10000)
                }
            }

            val pendingEvents = playback.queue
            // filter returns a new list, so removing from queue inside forEach does not disturb
            // the iteration. While playback is paused, due events stay queued.
            pendingEvents.filter { courseEvent -> courseEvent.timestamp <= playerProgress }
                    .forEach { event ->
                        if (!playback.isPaused) {
                            AppLogger.instance.debug("notify with event ${event.event.type}")
                            pendingEvents.remove(event)
                            playback.quizEventListener?.onEvent(event)
                        }
                    }

            playback.choreographer.postFrameCallback(this)
        }
    }
}
