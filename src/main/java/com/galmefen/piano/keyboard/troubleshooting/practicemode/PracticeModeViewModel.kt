/*
 * Builds and publishes the practice-speed list and switches practice mode on or off, setting the
 * global PracticeMode flag, the audio speed and analytics together. Settings and user defaults are
 * injected in init before speedState is built from them.
 */
package com.galmefen.piano.keyboard.troubleshooting.practicemode

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.audio.AudioAPI
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.course.model.Task
import com.galmefen.piano.keyboard.course.model.events.CourseEventObject
import com.galmefen.piano.keyboard.course.model.events.MusicEvent
import analytics.AnalyticsEvent
import javax.inject.Inject
import com.galmefen.piano.keyboard.troubleshooting.practicemode.PracticeMode as ServiceLocator
import analytics.AnalyticsLogger

class PracticeModeViewModel : ViewModel() {

    @Inject
    lateinit var settings: GlobalSettings

    @Inject
    lateinit var userDefaults: UserDefaults

    /**
     * Must stay above speedState, because initializers run in declaration order and
     * buildPracticeData reads the lateinit settings.
     */
    init {
        PAApp.component.inject(this)
    }

    val speedState = MutableLiveData(buildPracticeData())

    var practiceActive = false
    var currentEvent: CourseEventObject? = null
    var task: Task? = null

    override fun onCleared() {
        practiceActive = false
        ServiceLocator.isPracticeMode = false
    }

    fun setPracticeMode(enabled: Boolean) {
        ServiceLocator.isPracticeMode = enabled

        speedState.setValue(buildPracticeData())
        // Enabling applies the configured default speed, and disabling returns audio to 100.
        val speed = if (enabled) settings.practiceModeDefaultSpeed else 100
        AudioAPI.getInstance().updateSpeed(speed)
        practiceActive = true
        if (enabled) {
            AnalyticsLogger.log(AnalyticsEvent("practiceModeEnter"))
        }
    }

    fun buildPracticeData(): PracticeModeData {
        val disabled = settings.disablePracticeMode
        val defaultSpeed = settings.practiceModeDefaultSpeed
        val userSpeed = userDefaults.playbackSpeed
        val avSpeeds = settings.practiceModeAvailableSpeeds

        val speedList = ArrayList<PracticeModeSpeed>()
        for (speed in avSpeeds) {
            // A positive saved user speed picks the matching entry, otherwise the default speed
            // does. For example, speeds 50, 75 and 100 with user speed 0 and default 75 select
            // only 75. User speed 60 selects none, so selectedSpeed falls back to 100.
            val selected = when {
                userSpeed > 0 -> {
                    userSpeed == speed
                }
                else -> {
                    defaultSpeed == speed
                }
            }
            speedList.add(PracticeModeSpeed(speed, selected))
        }

        return PracticeModeData(disabled, speedList)
    }

    fun canPractice(): Boolean {
        val musicEvent = (currentEvent as? MusicEvent)
        // False when the task or current event is null, when the task is not MUSIC, or when the
        // event is not a non-static MusicEvent.
        return task?.type == Task.Type.MUSIC
                && musicEvent != null && !musicEvent.isStatic
    }
}
