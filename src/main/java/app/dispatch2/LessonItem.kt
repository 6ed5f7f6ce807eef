package app.dispatch2

import com.galmefen.piano.keyboard.course.model.Lesson
import com.galmefen.piano.keyboard.course.model.Task
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragmentVC.Categories

/**
 * index points into lesson.tasks, including FF tasks, not into the visible list.
 */
class LessonItem(val index: Int, val lesson: Lesson, category: Categories) : TaskItemBase(category) {

  /**
   * Throws if index is outside lesson.tasks.
   */
  override val task: Task
    get() = lesson.tasks[index]

  override val title: String
    get() = lesson.title ?: ""

  override val iconResId: Int
    get() = 2131231476

  override val starIconResId: Int
    get() = 2131231477

  override val badgeResId: Int
    get() = 2131231480

  override val dotResId: Int
    get() = 2131231478

  override val lockResId: Int
    get() = 2131231481

  override val arrowResId: Int
    get() = 2131231479

  override val backgroundResId: Int
    get() = 2131230907

  val visibleTasks: ArrayList<Task>
    // Builds a new list on every read, leaving FF tasks out.
    get() = lesson.tasks.filterTo(ArrayList()) { !it.isFFTask }

  /** The task this summary is shown for. */
  val finishedTask: Task
    get() = task

  /** Whether the finished task counts as passed (see [isScored]). */
  val isFinishedCorrectly: Boolean
    get() = isScored()

  val visibleTaskIndex: Int get() {
      val visibleTasks = visibleTasks
      val filteredTask = lesson.tasks.getOrNull(index)
      // Gives -1 when the looked-up item is not in the visible list.
      return visibleTasks.indexOf(filteredTask)
    }
}
