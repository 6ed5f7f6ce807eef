/*
 * Holds the playback state that PlaybackFrameCallback reads each frame: start and pause times,
 * duration, speed, listeners and the queue of timed events that the callback drains. play starts
 * the clock once and posts the first frame callback, and the callback keeps itself going from
 * there.
 */
package com.galmefen.piano.keyboard.tasks.player

import android.view.Choreographer
import com.galmefen.piano.keyboard.course.model.Task
import java.util.concurrent.TimeUnit
import com.galmefen.piano.keyboard.PAApp
import logging.AppLogger
import playback.AlertSettingsWrapper as SpeedProvider

/**
 * A startTimeMillis of 0 means playback has not started. isPaused begins as true.
 */
public class TaskPlaybackController(public val task: Task) {
    public var startTimeMillis: Long = 0L
    public var pausedAtMillis: Long = 0L

    public var duration: Double = 0.0

    public var quizEventListener: TaskPlayerActivity? = null
    public var actionEventListener: TaskPlayerActivity? = null
    public lateinit var speedProvider: SpeedProvider

    public val queue: ArrayList<TimedCourseEvent> = ArrayList()
    public val choreographer: Choreographer = Choreographer.getInstance()

    public val frameCallback: PlaybackFrameCallback = PlaybackFrameCallback(this)
    public var isPaused: Boolean = true

    public fun playedSeconds(): Long {
        if (startTimeMillis <= 0) return 0
        // A pause moves the start forward by the time paused so far, which freezes the result. For
        // example, start 10000, paused at 40000 and now 55000 give a start of 25000 and 30
        // seconds.
        val trueStartTimeMillis = if (pausedAtMillis > 0)
            (startTimeMillis + (System.currentTimeMillis() - pausedAtMillis))
        else startTimeMillis
        val elapsedTimeMillis = System.currentTimeMillis() - trueStartTimeMillis
        return TimeUnit.MILLISECONDS.toSeconds(elapsedTimeMillis)
    }

    init {
        speedProvider = PAApp.component.speedProvider()
    }

    public fun play() {
        // A second call returns early and keeps the first start time.
        if (startTimeMillis > 0) return
        AppLogger.instance.debug("task player started for task ${task.title}[${task.uid}]")
        startTimeMillis = System.currentTimeMillis()
        isPaused = false
        choreographer.postFrameCallback(frameCallback)
    }

    /**
     * Takes the playback speed again from the app, so a speed picked in the pause menu applies
     * from the next frame.
     */
    public fun refreshState() {
        speedProvider = PAApp.component.speedProvider()
    }
}
