package com.galmefen.piano.keyboard.course.model

import com.galmefen.piano.keyboard.course.model.events.CourseEventObject

/**
 * Course data for one task; Task adds state and behavior on top of it.
 */
interface TaskEntity : BaseCourseEntity {

    val type: Task.Type
    val subtype: Task.Subtype
    val staffType: Task.StaffType
    val stopOnMissingKeystroke: Boolean
    val resources: List<Resource>?
    val events: List<CourseEventObject>
    val scoringPolicy: ScoringPolicy
    /**
     * Null means the task has no lesson; Task.premium then uses the selrovex rule.
     */
    var lesson: Lesson?

    val failOnMissingKeystrokes: Int
}
