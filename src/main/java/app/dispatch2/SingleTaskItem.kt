/*
 * Presents one standalone task through the TaskItemBase contract, taking its title from the task
 * (null becomes an empty string) and giving fixed resource ids for each visual slot.
 */
package app.dispatch2

import com.galmefen.piano.keyboard.course.model.Task
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragmentVC.Categories

class SingleTaskItem(override val task: Task, category: Categories) : TaskItemBase(category) {

  override val title: String
    get() = task.title ?: ""

  override val iconResId: Int
    get() = 2131231452

  override val starIconResId: Int
    get() = 2131231454

  override val badgeResId: Int
    get() = 2131231456

  override val dotResId: Int
    get() = 2131231458

  override val lockResId: Int
    get() = 2131231460

  override val arrowResId: Int
    get() = 2131231462

  override val backgroundResId: Int
    get() = 2131100286
}
