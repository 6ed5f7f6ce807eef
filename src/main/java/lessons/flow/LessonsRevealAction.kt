/*
 * A no-argument callback for the lessons fragment. Kind 0 shows the popup unless a reveal is
 * running; any other kind first decides whether to scroll to the reveal level before doing that.
 */
package lessons.flow

import androidx.fragment.app.FragmentActivity
import com.galmefen.piano.keyboard.lessons.LessonsFragment

class LessonsRevealAction(val owner: LessonsFragment, val activity: FragmentActivity, val kind: Int) : () -> Unit {
    override fun invoke() {
        val c = activity
        val b = owner
        when (kind) {
            0 -> if (!b.isRevealing) {
                val vc = b.vc
                vc.showPopup(c)
            }

            else -> {
                val action = LessonsRevealAction(b, c, 0)
                val vc = b.vc

                if (vc == null) {
                    action.invoke()
                    return
                }

                if (!vc.userDefaults.shouldAnimateUserPianoExperiencePreview) {
                    action.invoke()
                    return
                }

                // When revealProgress names an existing level, a LessonsDelayedTask runs 600 ms
                // later on the fragment's handler, with a kind 0 action as its follow-up. An index
                // outside levels ends with no popup at all.
                val autoSelectIndex = b.revealProgress?.toInt()

                if (autoSelectIndex == null) {
                    action.invoke()
                    return
                }

                if (vc.levels.getOrNull(autoSelectIndex) == null) {
                    return
                }

                val flowTask = LessonsDelayedTask(autoSelectIndex, b, action)
                b.handler.postDelayed(flowTask, 600L)
            }
        }
    }
}
