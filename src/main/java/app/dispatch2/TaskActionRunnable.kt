package app.dispatch2

import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.core.view.children
import callbacks.ValueListener
import com.google.android.material.sidesheet.SideSheetBehavior
import com.galmefen.piano.keyboard.pianokeys.KeyboardView
import com.galmefen.piano.keyboard.tasks.keyboard.KeyboardTaskFragment
import com.galmefen.piano.keyboard.tasks.staff.StaffTaskFragment
import com.galmefen.piano.keyboard.tasks.summary.TaskSummaryFragment
import com.galmefen.piano.keyboard.pianokeys.SynthNote
import kotlin.jvm.internal.Ref

/**
 * Runs one of several actions picked by kind. The target is cast to the type that kind expects, so
 * a mismatched pair throws ClassCastException when run.
 */
class TaskActionRunnable(private val target: Any, private val value: Int,
    private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val dispatcher = this.target as TaskSummaryFragment
                val binding = dispatcher.binding
                val stars = listOf(
                    binding.star1,
                    binding.star2,
                    binding.star3
                )
                val icons = listOf(dispatcher.vc.firstIconRes,
                    dispatcher.vc.secondIconRes,
                    dispatcher.vc.thirdIconRes)

                val starsCount = value
                var animationDelay: Long = 0
                // Stars are staggered by 350 ms, so three stars start at 0, 350 and 700 ms. A
                // count of zero or less posts nothing.
                for (i in 0 until starsCount) {
                    // Stop once the fragment is no longer attached
                    if (dispatcher.context == null) break
                    // Each star gets its own animation instance, so no animation is shared between
                    // stars.
                    val animation: Ref.ObjectRef<Animation?> = Ref.ObjectRef()
                    animation.element =
                        AnimationUtils.loadAnimation(dispatcher.context,
                            2130772023
                        )

                    dispatcher.handler.postDelayed(StarAnimationRunnable(stars, i,
                        icons, animation, dispatcher),
                        animationDelay
                    )
                    animationDelay += 350
                }
            }
            1 -> {
                val listener = this.target as ValueListener
                listener.onValue(value)
            }
            2 -> {
                val sideSheet = this.target as SideSheetBehavior<View>
                val sheet = sideSheet.E.get()
                if (sheet != null) {
                    sideSheet.y(sheet, value, false)
                }
            }
            3 -> {
                val keyboardView = this.target as KeyboardView
                keyboardView.releaseNote(value)
            }
            4 -> {
                val source = (this.target as com.google.android.exoplayer2.b_2).b
                val focusChange = value
                // Values follow the AudioManager focus-change constants: -3 is a loss that may
                // duck, -2 a transient loss, -1 a permanent loss and 1 a gain. Any other value is
                // only logged.
                when (focusChange) {
                    -3 -> {
                        source.b(3)
                    }
                    -2 -> {
                        source.c?.let {
                            val facade = it.a
                            val player = facade.M()
                            facade.e0(0, if (player) 2 else 1, player)
                        }
                        source.b(2)
                    }
                    -1 -> {
                        source.c?.let {
                            val facade = it.a
                            val player = facade.M()
                            facade.e0(-1, if (player) 2 else 1, player)
                        }
                        source.a()
                    }
                    // On gain the local state changes before the callback runs. On the loss cases
                    // the callback runs first.
                    1 -> {
                        source.b(1)
                        source.c?.let {
                            val facade = it.a
                            val player = facade.M()
                            facade.e0(1, 1, player)
                        }
                    }
                    else -> {
                        Log.w("AudioFocusManager", "Unknown focus change type: $focusChange")
                    }
                }
            }

            else -> {
                // Every kind outside 0 to 4 lands here, so the target must then be a
                // StaffTaskFragment.
                val dispatcher: KeyboardTaskFragment = this.target as StaffTaskFragment
                val taskController = dispatcher.kbdTaskVC
                val keyboard = dispatcher.keyboardView

                // Only the first child whose SynthNote tag matches value is marked. Untagged
                // children are skipped, and nothing is marked when the task is inactive or no key
                // matches.
                if (taskController.isActive) {
                    var wrongKeyView: View? = null

                    val iterator = keyboard.children.iterator()
                    while (iterator.hasNext()) {
                        val view = iterator.next()
                        if (view.tag == null) continue
                        if ((view.tag as SynthNote).note == value) {
                            wrongKeyView = view
                            break
                        }
                    }

                    if (wrongKeyView != null) {
                        keyboard.markWrongKey(wrongKeyView)
                    }
                }
            }
        }
    }
}
