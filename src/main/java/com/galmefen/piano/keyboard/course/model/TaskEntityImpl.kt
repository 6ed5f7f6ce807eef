/*
 * Holds a task's data as plain properties and implements TaskEntity. uid, title, subtitle, premium
 * and skippable are handed to BaseCourseEntityImpl. By default a task has no lesson, no resources
 * and no events. lesson is the only var, so Task's lesson setter can reassign it.
 */
package com.galmefen.piano.keyboard.course.model

import com.galmefen.piano.keyboard.course.model.events.CourseEventObject

class TaskEntityImpl(
        uid: String,
        title: String? = null,
        subtitle: String? = null,
        premium: Boolean = false,
        skippable: Boolean = false,
        override var lesson: Lesson? = null,
        override val type: Task.Type,
        override val subtype: Task.Subtype,
        override val staffType: Task.StaffType,
        override val stopOnMissingKeystroke: Boolean,
        override val failOnMissingKeystrokes: Int,
        override val resources: List<Resource>? = null,
        override val events: List<CourseEventObject> = emptyList(),
        override val scoringPolicy: ScoringPolicy
) : BaseCourseEntityImpl(uid, title, subtitle, premium, skippable), TaskEntity
