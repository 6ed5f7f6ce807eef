/*
 * Pairs a course event with the playback second at which it fires.
 */
package com.galmefen.piano.keyboard.tasks.player

import com.galmefen.piano.keyboard.course.model.events.CourseEventObject

public class TimedCourseEvent(
        public val timestamp: Double,
        public val event: CourseEventObject
)
