/*
 * Audio course event: it passes its fields to CourseEventObject as Type.AUDIO and adds a
 * PlayPolicy parsed from text.
 */
package com.galmefen.piano.keyboard.course.model.events

import com.galmefen.piano.keyboard.course.model.Resource

class AudioEvent(
    uid: String,
    duration: Float,
    resource: Resource,
    shift: Float,
    relativeToStart: Boolean,
    val policy: PlayPolicy)
    : CourseEventObject(uid, Type.AUDIO, resource, shift, duration, relativeToStart) {


    enum class PlayPolicy {
        ALWAYS, STARS_0, STARS_1, STARS_2, STARS_3, DELAY;

        companion object {
            /**
             * Maps the exact scoring-policy keys to star levels; "always" and any unrecognized or
             * differently cased string both fall back to ALWAYS.
             */
            fun fromString(value: String): PlayPolicy {
                return when (value) {
                    "scoringPolicy0Stars" -> STARS_0
                    "scoringPolicy1Stars" -> STARS_1
                    "scoringPolicy2Stars" -> STARS_2
                    "scoringPolicy3Stars" -> STARS_3
                    "delay" -> DELAY
                    "always" -> ALWAYS
                    else -> ALWAYS
                }
            }
        }
    }
}
