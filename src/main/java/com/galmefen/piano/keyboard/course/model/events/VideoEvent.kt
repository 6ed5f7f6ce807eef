/*
 * Declares a VIDEO-type course event that hands its uid, resource, shift, duration and
 * relativeToStart straight to CourseEventObject.
 */
package com.galmefen.piano.keyboard.course.model.events

import com.galmefen.piano.keyboard.course.model.Resource

@Suppress("unused", "MemberVisibilityCanBePrivate")
class VideoEvent(
    uid: String,
    duration: Float,
    resource: Resource,
    shift: Float,
    relativeToStart: Boolean
) : CourseEventObject(
    uid,
    CourseEventObject.Type.VIDEO,
    resource,
    shift,
    duration,
    relativeToStart
)
