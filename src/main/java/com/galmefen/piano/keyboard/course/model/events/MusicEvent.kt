/*
 * Music course event bound to a MusicResource, carrying tempo, note style and flags for pausing,
 * static display, grouping and optional background audio. Its companion turns tempo and quarter
 * length into the multiplier MusicNoteEvent uses to derive its duration.
 */
package com.galmefen.piano.keyboard.course.model.events

import com.galmefen.piano.keyboard.course.model.MusicResource
import com.galmefen.piano.keyboard.course.model.Resource
import com.galmefen.piano.keyboard.course.model.ScoringPolicy
import com.galmefen.piano.keyboard.staff.NoteStyle

class MusicEvent(uid: String, duration: Float,
                 resource: MusicResource,
                 scoringPolicy: ScoringPolicy,
                 shift: Float,
                 relativeToStart: Boolean,
                 val pauseOnStart: Boolean,
                 val isStatic: Boolean,
                 val backgroundMusicResource: Resource? = null,
                 val tempo: Float,
                 val noteStyle: NoteStyle = NoteStyle.BUBBLE_LETTER_NO_RESTS,
                 val grouped: Boolean)
    : CourseEventObject(uid, Type.MUSIC, resource, shift, duration, relativeToStart, scoringPolicy) {

    companion object {

        /**
         * With tempo 120 and quarterDuration 1 this gives 1 / (2 × 1) = 0.5; a zero
         * quarterDuration returns 1 rather than dividing by zero.
         */
        fun calculateDurationBitToSecMultiplyConstant(tempo: Float, quarterDuration: Float): Float {
            return if (quarterDuration == 0f) 1f else 1 / (tempo / 60f * quarterDuration)
        }
    }

}
