/*
 * Lists note durations by their text names; fromString throws on null or unknown names, and
 * toFloat gives each length as a fraction of a whole note.
 */
package com.galmefen.piano.keyboard.staff

enum class NoteType(val type: String) {
  T1024("1024th"),
  T512("512th"),
  T256("256th"),
  T128("128th"),
  T64("64th"),
  T32("32nd"),
  SIXTEENTH("16th"),
  EIGHTH("eighth"),
  QUARTER("quarter"),
  HALF("half"),
  WHOLE("whole"),
  BREVE("breve"),
  LONG("long"),
  MAXIMA("maxima"),
  ;

  companion object {
    val map = values().associateBy(NoteType::type)
    fun fromString(type: String?) = map[type] ?: throw RuntimeException("invalid note type")
  }

  fun toFloat(): Float {
    return when (this) {
      T1024 -> (1f / 1024f)
      T512 -> (1f / 512f)
      T256 -> (1f / 256f)
      T128 -> (1f / 128f)
      T64 -> (1f / 64f)
      T32 -> (1f / 32f)
      SIXTEENTH -> (1f / 16f)
      EIGHTH -> (1f / 8f)
      QUARTER -> (1f / 4f)
      HALF -> (1f / 2f)
      WHOLE -> (1f)
      // Values longer than a whole note divide by fractions: breve 1/0.5 = 2, long 4, maxima 8
      // whole notes.
      BREVE -> (1f / 0.5f)
      LONG -> (1f / 0.25f)
      MAXIMA -> (1f / 0.125f)
    }
  }
}
