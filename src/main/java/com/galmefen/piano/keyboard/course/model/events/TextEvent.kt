/*
 * Text event tagged TEXT with an optional resource, a display Icon and a dismiss flag that picks
 * TEXT_DISMISS or TEXT_SHOW as its string form.
 */
package com.galmefen.piano.keyboard.course.model.events

import com.galmefen.piano.keyboard.course.model.Resource

class TextEvent(
    uid: String,
    resource: Resource?,
    shift: Float,
    duration: Float,
    relativeToStart: Boolean,
    val dismiss: Boolean,
    val icon: Icon,
) : CourseEventObject(uid, Type.TEXT, resource, shift, duration, relativeToStart) {
    override fun toString(): String = if (dismiss) "${type}_DISMISS" else "${type}_SHOW"

    enum class Icon {
        NONE, VOICE, TOUCH, PLAY, WATCH, LISTEN, INFO, SUCCESS, FAILURE, COMPLETE, QUESTION,
        IDEA, XML_DONE, XML_RETRY, MIDI_CONNECTED, MIDI_DISCONNECTED;

        companion object {
            /**
             * Matches case-insensitively by uppercasing the input against constant names; blank or
             * unmatched strings give NONE, so the result is never null.
             */
            fun fromString(iconString: String): Icon {
                if (iconString.isBlank()) return NONE
                return values().firstOrNull { iconString.uppercase() == it.name } ?: NONE
            }
        }
    }
}
