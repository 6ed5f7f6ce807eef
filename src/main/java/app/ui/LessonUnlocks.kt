package app.ui

import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.course.model.Lesson

/**
 * Checks if the task at the given position is unlocked.
 * It is unlocked if:
 * - The lesson index is negative
 * - The lesson exists and its highest unlocked task index is past the position's task index
 */
fun isPositionUnlocked(
    position: GlobalSettings.Position,
    lessons: ArrayList<Lesson>,
): Boolean {
    val lessonIndex = position.lesson
    val taskIndex = position.task
    
    // A negative lesson index counts as unlocked without reading lessons. An index past the list
    // counts as locked and avoids an out-of-range read. Example: highestUnlockedTaskIndex 3
    // unlocks tasks 0 to 2.
    return lessonIndex < 0 || (
        lessonIndex < lessons.size && 
        lessons[lessonIndex].highestUnlockedTaskIndex > taskIndex
    )
}
