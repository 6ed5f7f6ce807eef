package app.course2

import app.flat.FlatTable

/**
 * The course file's root table, and the table of a task's events (and of an event's pitch), all
 * read by slot. Root: title 6, lessons 8, songs 10, tasks 12, resources 14. Event: uid 4, type 6,
 * duration 8, resource 10, shift 12, relativeToStart 14, dismiss 16, pitch 18 (a table whose slot
 * 4 is the step), octave 20, icon 22, hint 24, hideOnPlay 26, question 28, answers 30,
 * correctIndex 32, timer 34, noteStyle 40, pauseOnStart 42, background 46, tempo 48, policy 50,
 * grouped 62, isChord 82.
 */
class CourseBuffer : FlatTable() {

    /** The event's uid. */
    fun motive(): String? = stringField(4)

    /** Whether the event's shift counts from the task's start rather than the previous event. */
    fun silence(): Boolean = boolField(14)

    /** The event's shift in seconds. */
    fun accuracy(): Float = floatField(12)
}
