/*
 * Mutable clef value holding a sign and a staff line, defaulting to "G" and 2.
 */
package app.staff

data class Clef(var sign: String = "G", var line: Int = 2)
