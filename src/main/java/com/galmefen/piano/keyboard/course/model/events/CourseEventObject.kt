/*
 * Base record for every course event: identity, a Type tag, an optional resource, timing (shift,
 * duration, relativeToStart) and a scoring policy. Subclasses fix the Type and add fields.
 */
package com.galmefen.piano.keyboard.course.model.events

import com.galmefen.piano.keyboard.course.model.Resource
import com.galmefen.piano.keyboard.course.model.ScoringPolicy

open class CourseEventObject(
    val uid: String,
    val type: Type,
    val resource: Resource? = null,
    val shift: Float = 0f,
    open val duration: Float = 0f,
    val relativeToStart: Boolean = false,
    val scoringPolicy: ScoringPolicy = ScoringPolicy()) {

    override fun toString(): String = type.toString()

    enum class Type {
        AUDIO, VIDEO, TEXT, NOTE, HIGHLIGHT, MUSIC, MUSICSTATIC, MUSIC_NOTE, QUESTION, TRIVIA, MANAGEMENT;

        companion object {
            fun fromString(typeString: String): Type? {
                return try {
                    // The input is uppercased before valueOf, so "music_note" gives MUSIC_NOTE;
                    // names that match no constant return null instead of throwing.
                    valueOf(typeString.uppercase())
                } catch (e: IllegalArgumentException) {
                    null
                }
            }
        }
    }
}
