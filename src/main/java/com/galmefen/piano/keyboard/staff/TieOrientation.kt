/*
 * Tie orientations keyed by their text names; fromString throws RuntimeException when the text is
 * null or matches no entry.
 */
package com.galmefen.piano.keyboard.staff

enum class TieOrientation(val type: String) {
  STEM("stem"),
  OVER("over"),
  UNDER("under"),
  ;

  companion object {
    val map = values().associateBy(TieOrientation::type)
    fun fromString(type: String?) = map[type] ?: throw RuntimeException("invalid Tie orientation")
  }
}
