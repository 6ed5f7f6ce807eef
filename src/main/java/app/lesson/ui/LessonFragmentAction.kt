/*
 * Runs one of four lesson-screen actions chosen by kind. Kind 0 scrolls the task list. Kind 1
 * opens the fast forward popover, whose yes action is kind 2. Kind 2 slides the fast forward task
 * out and hands kind 3 to the transition's listener, and any other kind fast forwards the course.
 * The fragment's consumed flag links the last branch and the first: a fast forward sets it, which
 * makes the next scroll jump, and the scroll then clears it.
 */
package app.lesson.ui

import animation.TransitionListener
import app.core.DisplayUtils
import app.core.TypedHolder
import app.course.CourseContinuation
import app.course.ParseResultContinuation
import app.course.UnlockFirstTaskContinuation
import app.popover.PopoverDialog
import app.util.CommonUtils
import app.audio.SoundEffectPlayer
import com.galmefen.piano.keyboard.lesson.LessonFragment
import bolts.Continuation
import bolts.Task
import logging.AppLogger
import androidx.transition.Slide
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet

class LessonFragmentAction(
    val fragment: LessonFragment,
    val kind: Int,
) : () -> Unit {

    override fun invoke() {
        when (kind) {

            // Scrolls the task list to the task the user should continue with
            0 -> {
                if (fragment.view != null) {
                    fragment.applyScrollTransition(fragment.vc)
                }
                // Reading vc can throw UninitializedPropertyAccessException before the state is
                // assigned; that case yields null and skips the scroll.
                val state = try {
                    fragment.vc
                } catch (e: UninitializedPropertyAccessException) {
                    null
                }
                if (state != null) {
                    val lesson = state.lesson
                    // Starts over from the first task once the last one is completed
                    val targetIndex = if ((if (lesson.allTasksUnlocked) lesson.lowestUnlockedUncompletedTaskIndex
                            else lesson.highestUnlockedTaskIndex) == lesson.tasks.lastIndex &&
                        lesson.lastTask.isCompleted
                    ) {
                        0
                    } else if (lesson.allTasksUnlocked) {
                        lesson.lowestUnlockedUncompletedTaskIndex
                    } else {
                        lesson.highestUnlockedTaskIndex
                    }

                    val consumed = fragment.consumed
                    // After a fast forward the list jumps straight to the target and clears the
                    // flag, so later runs animate the scroll again.
                    if (consumed.get()) {
                        fragment.recyclerView?.scrollToPosition(targetIndex)
                        consumed.set(false)
                    } else {
                        fragment.recyclerView?.smoothScrollToPosition(targetIndex)
                    }
                }
            }

            // Shows the fast forward popup
            1 -> {
                // Fails early when the lesson state has not been set up yet
                fragment.vc.popupPresenter
                val activity = fragment.activity
                val onYesClick = LessonFragmentAction(fragment, 2)
                // Skipped when the fragment is detached or its activity is finishing, so no dialog
                // is shown on a closing window.
                if (activity != null && !activity.isFinishing) {
                    val builder = TypedHolder(
                        isTablet = DisplayUtils.isTablet(activity) || DisplayUtils.isLargeScreen(activity),
                        onYesClick = onYesClick
                    )
                    val dialog = PopoverDialog(builder, activity, null)
                    dialog.configure()
                    dialog.show()
                }
            }

            // Animates the fast forward task out of the list
            2 -> {
                val recyclerView = fragment.recyclerView ?: return
                val state = fragment.vc
                val lesson = state.lesson

                // Position of the first fast forward task, or 0 when the lesson has none.
                val ffIndex = (lesson.tasks
                    .firstOrNull { it.isFFTask }
                    ?.let { lesson.tasks.indexOf(it) }) ?: 0

                // Nothing happens unless the layout manager currently has a view at that position.
                recyclerView.layoutManager?.findViewByPosition(ffIndex)?.let { ffTaskView ->
                    val transition = TransitionSet().apply {
                        addTransition(
                            Slide().apply {
                                setMode(2)
                                setSlideEdge(80)
                                duration = 800L
                                addTarget(ffTaskView)
                                // The listener is given kind 3, which reaches the fast forward
                                // branch below.
                                addListener(
                                    TransitionListener(LessonFragmentAction(fragment, 3), 0)
                                )
                            }
                        )
                    }

                    CommonUtils.animateRotation(ffTaskView, -360f, 2500L, null)

                    // The delayed transition must begin before the view is hidden so that the
                    // visibility change is animated by the slide.
                    TransitionManager.beginDelayedTransition(
                        fragment.binding.contentLayout,
                        transition
                    )

                    app.util.ViewUtils.setVisibleOrGone(ffTaskView, false)
                    fragment.vc.soundFXManager.play(SoundEffectPlayer.Sound.FF_TASK_FALL_DOWN)
                }
            }

            // Fast forwards the course to the current lesson
            else -> {
                val state = fragment.vc
                val currentLesson = state.lesson
                val courseManager = state.courseManager

                val lessonNumber = currentLesson.number
                AppLogger.log("Perform FastForward to lesson $lessonNumber")

                val lessonIndex = courseManager.lessons.indexOf(currentLesson)
                courseManager.parseManager.fastForwardToLesson(lessonIndex)

                // Refetches the course and chains two continuations that run only on success; the
                // void result then goes to the unlock continuation through continueWith, which
                // runs whether the chain succeeded or failed.
                val task = courseManager
                    .fetchCourse()
                    .onSuccessTask(
                        CourseContinuation(2, courseManager) as Continuation<Any?, Task<Any?>>
                    )
                    .onSuccess(
                        ParseResultContinuation(0)
                    )
                    .makeVoid()

                task.continueWith(
                    UnlockFirstTaskContinuation(lessonIndex, courseManager) as Continuation<Void, Any?>
                )

                fragment.consumed.set(true)

                fragment.recyclerView?.scheduleLayoutAnimation()
            }
        }
    }
}
