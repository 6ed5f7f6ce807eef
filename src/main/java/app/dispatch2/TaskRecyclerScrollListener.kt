/*
 * Reacts to RecyclerView scrolling on three screens, with the kind code deciding how the untyped
 * target is cast. Kinds 0 and 1 act when the scroll state changes, mostly once the list settles to
 * idle (state 0), by posting delayed follow-up work to the fragment's handler. Kinds 1 and 2 also
 * update header visuals on every scroll step. Kind 2 does nothing on state changes, and any other
 * kind does nothing at all.
 */
package app.dispatch2

import androidx.recyclerview.widget.RecyclerView
import app.dispatch.DispatchRunnable
import com.galmefen.piano.keyboard.course.model.Lesson
import com.galmefen.piano.keyboard.lessons.LessonsFragment
import com.galmefen.piano.keyboard.selrovex.SongListFragment
import com.galmefen.piano.keyboard.tasks.summary.TaskSummaryFragment
import kotlin.math.abs
import kotlin.math.min
import lessons.flow.LessonsTask

class TaskRecyclerScrollListener(private val target: Any, private val kind: Int) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, state: Int) {
        when (kind) {
            0 -> {
                val dispatcher = this.target as TaskSummaryFragment
                if (dispatcher.vc.isAcademyOrOnboarding()) {
                    val itemState = dispatcher.vc as LessonItem
                    // State 0 is idle, so the follow-up runs 500 ms after scrolling stops. It runs
                    // only for academy or onboarding flows, where vc is treated as a LessonItem.
                    if (state == 0) {
                        dispatcher.handler.postDelayed(DispatchRunnable(1,dispatcher,itemState), 500)
                    }
                }
            }
            1 -> {
                val dispatcher = this.target as LessonsFragment
                // This returns -1 when no item is fully visible.
                val firstVisiblePosition = dispatcher.layoutManager.findFirstCompletelyVisibleItemPosition()
                // Once the first fully visible level lies past the start level, the list is
                // smoothly scrolled back to that start level.
                if (firstVisiblePosition > dispatcher.vc.resolveStartLevelIndex()) {
                    val scrollState = dispatcher.recyclerView.scrollState
                    if (firstVisiblePosition > dispatcher.vc.resolveStartLevelIndex() || firstVisiblePosition < dispatcher.vc.resolveStartLevelIndex() || scrollState == 1 && firstVisiblePosition > dispatcher.vc.resolveStartLevelIndex()) {
                        dispatcher.smoothScrollToLevel(dispatcher.vc.resolveStartLevelIndex(),null)
                    }
                }
                val revealProgress = dispatcher.revealProgress
                val handler = dispatcher.handler
                if (revealProgress != null) {
                    // The reveal progress is truncated to an index, and -1 or lower turns the
                    // reveal off. Otherwise, once scrolling idles with that index reached or
                    // passed, LessonsTask 0 runs 600 ms later.
                    val revealIndex = revealProgress.toInt()
                    if (revealIndex > -1 && firstVisiblePosition >= revealIndex && state == 0) {
                        handler.postDelayed(LessonsTask(dispatcher, 0), 600)
                    }
                }

                // Setup that the fragment postponed is resumed through LessonsTask 1, 600 ms after
                // scrolling idles.
                if (dispatcher.setupPostponed && state == 0) {
                    handler.postDelayed(LessonsTask(dispatcher, 1),600)
                }
            }
            else -> {
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        when (kind) {
            1 -> {
                val dispatcher = this.target as LessonsFragment
                val position = dispatcher.layoutManager.findFirstCompletelyVisibleItemPosition()
                // The bounds check skips -1 and any position beyond the level list.
                if (position < dispatcher.vc.levels.size && position >= 0) {
                    val level = dispatcher.vc.levels[position] as Lesson
                    val icon = dispatcher.binding.icon
                    // Sections 2 to 6 each select their own header image, and any other section
                    // falls back to the default one.
                    val imageRes = when (level.section) {
                        2 -> 2131231240
                        3 -> 2131231241
                        4 -> 2131231242
                        5 -> 2131231243
                        6 -> 2131231244
                        else -> 2131231239
                    }
                    icon.setImageResource(imageRes)
                }
            }
            2 -> {
                val dispatcher = this.target as SongListFragment
                val listView = dispatcher.recyclerView
                if (listView != null) {
                    val offset = listView.getChildAt(0)?.y
                    if (offset != null) {
                        val divider = dispatcher.binding.fragmentSelrovexScrollTopCover
                        val threshold = divider.bottom
                        // Fades the top cover as the first child moves. With a cover bottom of 200
                        // and a child y of 50, alpha is 1 - 0.25 = 0.75. A y of -100 gives 1.5,
                        // which is capped to 1. A child below the cover, or a cover with bottom 0,
                        // leaves alpha unchanged.
                        if (threshold != 0 && !(offset > threshold.toFloat())) {
                            val normalized = offset / threshold.toFloat()
                            divider.alpha = min(abs(1 - normalized), 1.0f)
                        }
                    }
                }
            }
            else -> {
            }
        }
    }
}
