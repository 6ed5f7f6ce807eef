/*
 * Defines the fields shared by course items, plus level and status enums whose parsers never throw
 * and map unknown input to a default.
 */
package com.galmefen.piano.keyboard.course.model

interface BaseCourseEntity {
    val uid: String
    val title: String?
    val subtitle: String?
    val premium: Boolean
    val skippable: Boolean

    enum class PianistLevel {
        BEGINNER, INTERMEDIATE, ADVANCED, EXPERT, MASTER;

        companion object {
            /**
             * Matching ignores case, so "advanced" gives ADVANCED; an unknown name falls back to
             * BEGINNER.
             */
            fun fromString(typeString: String): PianistLevel {
                return try {
                    valueOf(typeString.uppercase())
                } catch (_: IllegalArgumentException) {
                    BEGINNER
                }
            }
        }
    }

    enum class Status {
        LOCKED, COMPLETED, UNLOCKED;

        companion object {
            /**
             * Out-of-range codes such as 5 or -1 map to LOCKED.
             */
            fun fromInt(typeInt: Int): Status =
                when (typeInt) {
                    0 -> LOCKED
                    1 -> COMPLETED
                    2 -> UNLOCKED
                    else -> LOCKED
                }
        }
    }
}
