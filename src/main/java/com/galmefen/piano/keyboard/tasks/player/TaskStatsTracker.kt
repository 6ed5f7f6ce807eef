package com.galmefen.piano.keyboard.tasks.player

import analytics.AnalyticsEvent
import analytics.TaskParamsBuilder
import com.galmefen.piano.keyboard.course.model.Task
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragmentVC.Categories

/**
 * The lesson and task parameter sections the player sends with its task events (one of the uses
 * of the collapsed `t_2` name: the player's `statsTracker`). [b] is the task, [d] its category.
 */
class TaskStatsTracker(@JvmField val b: Task, @JvmField val d: Categories?, val syllabus: String?) {

    /** The lesson section; null for a task outside any lesson. */
    fun z(): AnalyticsEvent? {
        val lesson = b.lesson ?: return null
        val payload = AnalyticsEvent(1)
        payload.put("id", lesson.uid)
        payload.put("name", lesson.title)
        return payload
    }

    /** The task section. */
    fun A(): AnalyticsEvent = TaskParamsBuilder.build(b, d, syllabus)
}
