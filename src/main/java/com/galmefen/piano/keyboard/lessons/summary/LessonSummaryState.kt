package com.galmefen.piano.keyboard.lessons.summary

import com.galmefen.piano.keyboard.course.model.Lesson

/** What the lesson summary shows of a finished lesson: one row per topic it taught. */
class LessonSummaryState(val lesson: Lesson) {
    val topics: List<CharSequence> = lesson.localizedTopics
}
