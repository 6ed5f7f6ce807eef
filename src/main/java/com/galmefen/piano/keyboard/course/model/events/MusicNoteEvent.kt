/*
 * Single note inside a MusicEvent, given a random 8-character uid. Its duration reads as 0 until
 * musicEvent is assigned, then is derived from noteDuration, quarterDuration and that event's
 * tempo.
 */
package com.galmefen.piano.keyboard.course.model.events

import util.SharedRandom

class MusicNoteEvent(
    val noteDuration: Float,
    val quarterDuration: Float,
) : CourseEventObject(
    // random 8-character alphanumeric uid
    uid = String(CharArray(8) {
        "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"[SharedRandom.random.nextInt(62)]
    }),
    type = Type.MUSIC_NOTE,
) {
    var musicEvent: MusicEvent? = null

    companion object {
        /**
         * Undoes a dot (÷1.5), then rescales by note type: a dotted half with duration 3 becomes 3
         * / 1.5 / 2 = 1. Types not listed, such as "quarter", pass through unchanged.
         */
        fun calculateQuarterDuration(dot: Boolean, type: String, duration: Float): Float {
            var tempDuration = duration
            if (dot) tempDuration /= 1.5f
            when (type) {
                "whole" -> tempDuration /= 4f
                "half" -> tempDuration /= 2f
                "eighth" -> tempDuration *= 2f
                "16th" -> tempDuration *= 4f
            }
            return tempDuration
        }
    }

    override var duration: Float = 0f
        get() {
            musicEvent?.let {
                // Example: tempo 120, quarterDuration 1 and noteDuration 2 give 2 × 0.5 = 1.
                return noteDuration * MusicEvent.calculateDurationBitToSecMultiplyConstant(
                    it.tempo,
                    quarterDuration
                )
            }
            return 0f
        }
}
