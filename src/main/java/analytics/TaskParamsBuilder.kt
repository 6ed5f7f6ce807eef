/*
 * Flattens a Task, its menu category and a syllabus into one AnalyticsEvent; type and subtype are
 * sent as strings and subtitleLanguage as null.
 */
package analytics

import com.galmefen.piano.keyboard.course.model.Task
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragmentVC.Categories

/**
 * Assembles the task parameters payload sent with task events.
 */
object TaskParamsBuilder {
@JvmStatic
fun build(
    task: Task,
    category: Categories?,
    syllabus: String?
): AnalyticsEvent = AnalyticsEvent(1).apply {
    putString("appSection", category?.value)
    putString("id", task.uid)
    // This is null when the task has no lesson, so the index is then sent as null.
    putInt("index", task.lesson?.indexOf(task))
    putString("name", task.title)
    putString("subtitleLanguage", null)
    putString("subType", task.subtype.toString())
    putString("syllabus", syllabus)
    putString("type", task.type.toString())
}
}
