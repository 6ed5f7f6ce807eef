/*
 * Adds lesson numbering, level, topics and a reassignable task list to the shared course fields.
 */
package com.galmefen.piano.keyboard.course.model

interface LessonEntity : BaseCourseEntity {
    val number: Int
    val section: Int
    val pianistLevel: BaseCourseEntity.PianistLevel
    val topics: List<Resource>
    var tasks: List<Task>
}
