/*
 * Runs one of several deferred UI actions, picked by the kind code, and casts the untyped target
 * to the class that action needs. Kind 0 staggers star animations on a task summary screen. Kind 3
 * releases a note on a keyboard view. Every other kind marks as wrong the keyboard key that
 * matches a note on a staff task. The instance is built with the target, an integer argument and
 * the kind, and it acts only when run() is called.
 */
package app.dispatch2

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.core.view.children
import com.galmefen.piano.keyboard.pianokeys.KeyboardView
import com.galmefen.piano.keyboard.tasks.keyboard.KeyboardTaskFragment
import com.galmefen.piano.keyboard.tasks.staff.StaffTaskFragment
import com.galmefen.piano.keyboard.tasks.summary.TaskSummaryFragment
import com.galmefen.piano.keyboard.pianokeys.SynthNote
import kotlin.jvm.internal.Ref
import com.galmefen.piano.keyboard.R

class TaskActionRunnable(private val target: Any, private val value: Int,
    private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val dispatcher = this.target as TaskSummaryFragment
                val binding = dispatcher.binding
                val stars = listOf(
                    binding.taskSummaryStarLeft,
                    binding.taskSummaryStarMiddle,
                    binding.taskSummaryStarRight
                )
                val icons = listOf(dispatcher.vc.iconResId,
                    dispatcher.vc.arrowResId,
                    dispatcher.vc.badgeResId)

                // Here value is the number of stars to animate. Star i starts i * 350 ms after the
                // first, so 3 stars start at 0, 350 and 700 ms.
                val starsCount = value
                var animationDelay: Long = 0
                for (i in 0 until starsCount) {
                    // Stop once the fragment is no longer attached
                    if (dispatcher.context == null) break
                    // A fresh Animation is loaded for each star, so each StarAnimationRunnable
                    // gets its own instance rather than sharing one.
                    val animation: Ref.ObjectRef<Animation> = Ref.ObjectRef()
                    animation.element =
                        AnimationUtils.loadAnimation(dispatcher.context,
                            R.anim.scale_up_and_back
                        )

                    dispatcher.handler.postDelayed(StarAnimationRunnable(stars, i,
                        icons, animation, dispatcher),
                        animationDelay
                    )
                    animationDelay += 350
                }
            }
            3 -> {
                val keyboardView = this.target as KeyboardView
                // For this kind, value is the note to release.
                keyboardView.releaseNote(value)
            }
            else -> {
                // Every kind but 0 and 3 lands here, so the target must then be a
                // StaffTaskFragment.
                val dispatcher: KeyboardTaskFragment = this.target as StaffTaskFragment
                val taskController = dispatcher.kbdTaskVC
                val keyboard = dispatcher.keyboardView

                if (taskController.isActive) {
                    var wrongKeyView: View? = null

                    // Scans the keyboard's child views for the first one whose SynthNote tag
                    // carries the given note. Untagged children are skipped, and a tag of any
                    // other type would make the cast throw.
                    val iterator = keyboard.children.iterator()
                    while (iterator.hasNext()) {
                        val view = iterator.next()
                        if (view.tag == null) continue
                        if ((view.tag as SynthNote).note == value) {
                            wrongKeyView = view
                            break
                        }
                    }

                    // If no key matches, or the task controller is inactive, nothing is marked.
                    if (wrongKeyView != null) {
                        keyboard.markWrongKey(wrongKeyView)
                    }
                }
            }
        }
    }
}
