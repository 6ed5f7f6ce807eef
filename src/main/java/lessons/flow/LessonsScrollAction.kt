/*
 * A callback for the lessons fragment. While a reveal is running, kind 0 finds the row of the
 * lesson whose uid equals circleAnimArgs and starts revealFromView on its state icon, chaining a
 * kind 1 action through a DeferredTask. Kind 1 shows the popup.
 */
package lessons.flow

import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.lessons.LessonsFragment
import android.widget.ImageView
import app.network.DeferredTask

class LessonsScrollAction(val owner: LessonsFragment, val kind: Int) : () -> Unit {
    override fun invoke() {
        val a = owner
        when (kind) {
            0 -> {
                // This runs before the reveal check, so it happens even when no reveal follows.
                a.enableUsageLockScreen(2131362156, a)
                if (a.isRevealing) {
                    val vc = a.vc

                    if (vc == null) {
                        return
                    }

                    if (!a.isRevealing) {
                        return
                    }

                    val layoutManager = a.layoutManager
                    val id = a.circleAnimArgs

                    // Position of the first lesson with the given uid, or -1
                    var childIndex = -1
                    vc.levels.forEachIndexed { i, lesson ->
                        if (childIndex == -1 && lesson.uid == id) childIndex = i
                    }

                    // findViewByPosition returns null for a position that is not laid out,
                    // including -1 when no lesson matches, and then nothing is revealed.
                    layoutManager.findViewByPosition(childIndex)?.let { view ->
                        val iconView = view.findViewById<ImageView>(R.id.lesson_item_lesson_state)
                        iconView.alpha = 1f
                        a.revealFromView(iconView, true, DeferredTask(a, iconView, LessonsScrollAction(a, 1), 2))
                    }
                }
            }

            else -> {
                val vc = a.vc
                vc.showPopup(a.activity)
            }
        }
    }
}
