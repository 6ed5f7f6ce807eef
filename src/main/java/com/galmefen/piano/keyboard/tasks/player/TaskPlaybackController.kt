package com.galmefen.piano.keyboard.tasks.player

import android.view.Choreographer
import com.galmefen.piano.keyboard.course.model.Task
import java.util.concurrent.TimeUnit
import di.Dependencies
import logging.AppLogger
import speed.SpeedProvider

/**
 * A startTimeMillis of 0 means playback has not started. stopped begins as true.
 */
public class TaskPlaybackController(public val task: Task) {
    public var startTimeMillis: Long = 0L
    public var pauseTimeMillis: Long = 0L

    public var durationSeconds: Double = 0.0

    public var playerActivity: TaskPlayerActivity? = null
    public var countdownActivity: TaskPlayerActivity? = null
    public lateinit var speedProvider: SpeedProvider

    public val pendingEvents: ArrayList<TimedCourseEvent> = ArrayList()
    public val choreographer: Choreographer = Choreographer.getInstance()

    public val playback: PlaybackFrameCallback = PlaybackFrameCallback(this)
    public var stopped: Boolean = true

    /**
     * While paused, the start is shifted forward by the pause length, which freezes the result.
     * With start 1000, pause 5000 and now 9000, the true start is 5000 and elapsed is 4000 ms, so
     * this returns 4.
     */
    public val elapsedSeconds: Long get() {
        if (startTimeMillis <= 0) return 0
        val trueStartTimeMillis = if (pauseTimeMillis > 0)
            (startTimeMillis + (System.currentTimeMillis() - pauseTimeMillis))
        else startTimeMillis
        val elapsedTimeMillis = System.currentTimeMillis() - trueStartTimeMillis
        return TimeUnit.MILLISECONDS.toSeconds(elapsedTimeMillis)
    }

    init {
        speedProvider = Dependencies.getInstance().speedProvider()
    }

    public fun start() {
        // Repeated calls keep the first start time.
        if (startTimeMillis > 0) return
        AppLogger.instance.debug("task player started for task ${task.title}[${task.uid}]")
        startTimeMillis = System.currentTimeMillis()
    }
}
