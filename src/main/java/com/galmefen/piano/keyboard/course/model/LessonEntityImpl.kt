/*
 * Plain data holder for lessons: the base fields go to BaseCourseEntityImpl, and the lesson fields
 * are stored directly, with tasks left mutable so Lesson can filter them.
 */
package com.galmefen.piano.keyboard.course.model

class LessonEntityImpl(
    uid: String,
    title: String? = null,
    subtitle: String? = null,
    premium: Boolean = false,
    skippable: Boolean = false,
    override val number: Int,
    override val section: Int,
    override val pianistLevel: BaseCourseEntity.PianistLevel,
    override val topics: List<Resource>,
    override var tasks: List<Task>
) : BaseCourseEntityImpl(uid, title, subtitle, premium, skippable), LessonEntity {
    /**
     * Lists only the lesson fields; uid, title and the flags are left out.
     */
    override fun toString(): String {
        return "Lesson(" +
                "number=$number, " +
                "section=$section, " +
                "pianistLevel=$pianistLevel, " +
                "topics=$topics, " +
                "tasks=$tasks" +
                ")"
    }
}
