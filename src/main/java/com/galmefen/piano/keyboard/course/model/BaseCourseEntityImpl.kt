/*
 * Stores the shared course fields from the constructor; subtitle defaults to null and both flags
 * default to false.
 */
package com.galmefen.piano.keyboard.course.model

open class BaseCourseEntityImpl(
    override val uid: String,
    override val title: String?,
    override val subtitle: String? = null,
    override val premium: Boolean = false,
    override val skippable: Boolean = false
) : BaseCourseEntity
