/*
 * Describes a timed quiz step in a course: a question resource, its answer resources, the index of
 * the right answer and a timer, registered with the base event as a QUESTION-type event with the
 * given scoring policy.
 */
package com.galmefen.piano.keyboard.course.model.events

import com.galmefen.piano.keyboard.course.model.Resource
import com.galmefen.piano.keyboard.course.model.ScoringPolicy

@Suppress("unused", "MemberVisibilityCanBePrivate")
class TriviaEvent(
    uid: String,
    resource: Resource?,
    shift: Float,
    relativeToStart: Boolean,
    scoringPolicy: ScoringPolicy,
    val question: Resource,
    val answers: List<Resource>,
    val correctIndex: Int,
    val timer: Int
) :
    CourseEventObject(
        uid,
        CourseEventObject.Type.QUESTION,
        resource,
        shift,
        relativeToStart = relativeToStart,
        scoringPolicy = scoringPolicy
    )
