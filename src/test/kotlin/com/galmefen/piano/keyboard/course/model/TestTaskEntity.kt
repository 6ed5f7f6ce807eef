/*
 * Gives tests a TaskEntity whose uid, type and flags come from the constructor. Every other member
 * is fixed: no subtitle, staff, resources or events, a default ScoringPolicy and no
 * keystroke-failure limit. The title defaults to the uid.
 */
package com.galmefen.piano.keyboard.course.model

import com.galmefen.piano.keyboard.course.model.events.CourseEventObject

/** A task's course data for tests: no events or resources, the default scoring. */
class TestTaskEntity(
    override val uid: String,
    override val type: Task.Type,
    override val premium: Boolean = false,
    override val subtype: Task.Subtype = Task.Subtype.GENERAL,
    override val skippable: Boolean = false,
    override val title: String? = uid,
) : TaskEntity {
    override val subtitle: String? = null
    override val staffType = Task.StaffType.NONE
    override val stopOnMissingKeystroke = false
    override val resources: List<Resource>? = null
    override val events = emptyList<CourseEventObject>()
    override val scoringPolicy = ScoringPolicy()
    /**
     * This is mutable so a test can attach the task to a Lesson after building it.
     */
    override var lesson: Lesson? = null
    override val failOnMissingKeystrokes = 0
}
