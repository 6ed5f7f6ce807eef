/*
 * Numbers each note visualization style from 1 to 7; fromNumber looks a style up by that number
 * and throws RuntimeException for null or unknown values.
 */
package com.galmefen.piano.keyboard.staff

/**
 * Custom style of visualization
 */
enum class NoteStyle(val value: Int) {
  BUBBLE_LETTER_NO_RESTS(1),
  BUBBLE_LETTER_NOTE_HEAD(2),
  BUBBLE_LETTER_NOTE(3),
  BUBBLE_ALL_SIGNS(4),
  BUBBLE_FADED_ALL_SIGNS(5),
  DUPLICATE_ALTER_MARKS(6),
  ALL_SIGNS(7),
  ;

  companion object {
    val map = values().associateBy(NoteStyle::value)
    fun fromNumber(value: Int?) = map[value] ?: throw RuntimeException("invalid note style")
  }
}
