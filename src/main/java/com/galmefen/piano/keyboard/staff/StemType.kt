/*
 * Stem directions by text name; fromString returns NONE instead of throwing for null or unknown
 * text.
 */
package com.galmefen.piano.keyboard.staff

enum class StemType(val value: String) {
  DOWN("down"),
  UP("up"),
  DOUBLE("double"),
  NONE("none"),
  ;

  companion object {
    val map = values().associateBy(StemType::value)
    fun fromString(value: String?) = map[value] ?: StemType.NONE
  }
}
