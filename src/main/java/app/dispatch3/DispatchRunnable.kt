/*
 * Runs one of several actions chosen by an integer task code, casting target and argument to the
 * types that branch needs. Code 0 handles an input-source choice, 2 opens a media source, 4 fades
 * out every staff and then runs a follow-up action, and 5 reveals a chord view with an entry
 * animation; any other code does nothing.
 */
package app.dispatch3

import android.view.View
import androidx.core.view.children
import androidx.transition.TransitionManager
import com.google.android.exoplayer2.source.MediaSource
import com.galmefen.piano.keyboard.audio.AudioAPI
import com.galmefen.piano.keyboard.settings.InputSelectionActivity
import com.galmefen.piano.keyboard.settings.InputSelectionActivityVC.InputSourceType
import com.galmefen.piano.keyboard.staff.StaffLayout
import com.galmefen.piano.keyboard.tasks.staff.StaffTaskFragmentAction
import animation.TransitionListener
import app.staff.StaffChordView
import app.staff.StaffView

/**
 * Outside code 0's target, the casts use `as`, so a mismatched target or argument throws
 * ClassCastException.
 */
class DispatchRunnable(
    val taskType: Int,
    val target: Any?,
    val argument: Any?,
) : Runnable {

    override fun run() {
        when (taskType) {
            0 -> {
                val view = target as? View
                val activity = argument as InputSelectionActivity
                // A null view or any non-acoustic tag finishes the activity instead of requesting
                // audio permission.
                if (view != null && view.tag as InputSourceType == InputSourceType.ACOUSTIC) {
                    activity.requestAudioPermission()
                } else {
                    activity.finishWithTask()
                }
            }

            2 -> {
                (target as AudioAPI).openSource(argument as MediaSource)
            }

            4 -> {
                val container = target as StaffLayout
                val staffGroup = container.staffGroup
                val staffActions = argument as StaffTaskFragmentAction
                for (view in staffGroup.children) {
                    val staffView = view as StaffView
                    // Only the first staff's listener runs the follow-up action, so it fires once
                    // rather than once per staff.
                    val isFirst = view == staffGroup.children.first()
                    TransitionManager.endTransitions(staffView)
                    val fadeTransition = staffView.exitTransitionSet
                    fadeTransition.duration = 600L
                    fadeTransition.addListener(
                        TransitionListener({ if (isFirst) staffActions.invoke() }, 0)
                    )
                    // Begun before the visibility changes below, so hiding those targets is
                    // animated by the exit set.
                    TransitionManager.beginDelayedTransition(staffView, fadeTransition)
                    for (target in staffView.slideTransition.targets) {
                        target.visibility = View.GONE
                    }
                    for (target in staffView.fadeInTransition.targets) {
                        target.visibility = View.GONE
                    }
                }
                staffGroup.fadeOutAnimator.start()
            }

            5 -> {
                val staffView = target as StaffView
                // Begun before the chord becomes visible, so the entry set animates its
                // appearance.
                TransitionManager.beginDelayedTransition(staffView, staffView.entryTransitionSet)
                val chordView = argument as StaffChordView
                chordView.visibility = View.VISIBLE
            }
        }
    }
}
