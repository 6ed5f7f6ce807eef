/*
 * Runnable that runs one of two deferred steps on a LessonsFragment, chosen by the action code: 0
 * scrolls to the last unlocked level, and any other value builds the adapter.
 */
package lessons.flow

import com.galmefen.piano.keyboard.course.model.BaseCourseEntity
import com.galmefen.piano.keyboard.lessons.LessonsFragment

internal class LessonsTask(
    val fragment: LessonsFragment,
    val action: Int,
) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                val nextIndex = fragment.vc.courseManager.indexOfLastWithStatus(
                    BaseCourseEntity.Status.UNLOCKED,
                )
                fragment.smoothScrollToLevel(nextIndex, 3.5f)
                // Clears revealProgress once the scroll to that level has been requested.
                fragment.revealProgress = null
            }

            else -> {
                fragment.setupAdapter()
                fragment.setupPostponed = false
            }
        }
    }
}
