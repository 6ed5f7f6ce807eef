package com.galmefen.piano.keyboard.staff

/**
 * BeamType
 * The beam-type type represents the type of beam associated with each beam element.
 */

enum class BeamType(val type: String) {
  BEGIN("begin"),
  CONTINUE("continue"),
  END("end"),
  FORWARDHOOK("forward hook"),
  BACKWARDHOOK("backward hook"),
  ;

  companion object {
    /**
     * Lookup needs the exact string, including the space in "forward hook"; null or unknown text
     * throws.
     */
    val map = values().associateBy(BeamType::type)
    fun fromString(type: String?) = map[type] ?: throw RuntimeException("invalid beam type")
  }
}
