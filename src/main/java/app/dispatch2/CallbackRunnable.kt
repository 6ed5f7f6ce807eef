/*
 * Runs deferred UI and analytics work through one Runnable whose integer kind picks a branch, with
 * target, arg1 and arg2 cast to whatever that branch needs, so a kind paired with the wrong
 * arguments fails with a ClassCastException when run. Kind 0 animates a task summary fragment and
 * fills in its score remark. Kind 1 animates a summary row and plays a check sound. Kind 5
 * forwards a logout failure. Kind 7 calls an adapter's task click listener. Kind 8 timestamps and
 * queues an analytics event, then schedules or sends the report.
 */
package app.dispatch2

import actions.CallbackAction
import analytics.AnalyticsEvent
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import analytics.BiEventCollector
import com.galmefen.piano.keyboard.databinding.FragmentTaskSummaryPhase1Binding
import app.util.ViewUtils
import com.callavex.bi.BiReportManager
import app.audio.SoundEffectPlayer
import com.galmefen.piano.keyboard.course.model.Task
import com.galmefen.piano.keyboard.home.HomeActivity
import com.galmefen.piano.keyboard.remoteText.model.RemoteText
import com.galmefen.piano.keyboard.tasks.summary.TaskSummaryFragment
import app.util.CommonUtils as ViewAnimations
import com.galmefen.piano.keyboard.R
import androidx.constraintlayout.widget.ConstraintSet
import logging.AppLogger
import org.json.JSONArray
import org.json.JSONObject
import grading.ScoreGrading
import com.galmefen.piano.keyboard.remoteText.model.RemoteTextScoring as ScoringTypes
import app.home.drawer.MultiTypeAdapter
import animation.TransitionListener
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet

// Runs one of several deferred callbacks; [kind] selects which one and how the arguments are read.
class CallbackRunnable(val target: Any?, val arg1: Any?, val arg2: Any?, val kind: Int) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Any other kind, negative ones included, falls through to the else branch.
        when (kind) {
            0 -> {
                // Animates the summary layout into its final state and fills in the score remark.
                val fragment = target as TaskSummaryFragment
                // Nothing runs if the fragment is no longer attached, so a late post after it is
                // removed has no effect.
                if (fragment.isAdded) {
                    val rootView = fragment.rootView
                    val onTransitionEnd = CallbackAction(fragment, 1)
                    val transitionSet = TransitionSet()
                    // Ordering 0 is TransitionSet.ORDERING_TOGETHER, so all four child transitions
                    // run at the same time rather than one after another.
                    transitionSet.setOrdering(0)
                    val vc = fragment.vc
                    val bounceTransition = ChangeBounds()
                    bounceTransition.duration = 200L
                    bounceTransition.interpolator = OvershootInterpolator()
                    // Every direct child of the root is targeted first, and then views listed in
                    // vc.animatedViewIds are removed, so the generic 200 ms overshoot skips those
                    // views.
                    for (view in fragment.rootView.children) {
                        bounceTransition.targetIds.add(view.id)
                    }
                    bounceTransition.targetIds.removeAll(vc.animatedViewIds)
                    transitionSet.addTransition(bounceTransition)
                    transitionSet.addTransition(fragment.vc.bounceTransition)
                    transitionSet.addTransition(fragment.vc.fadeTransition)
                    transitionSet.addTransition(fragment.vc.slideTransition)
                    val endAction = CallbackAction(onTransitionEnd, 2)
                    transitionSet.addListener(TransitionListener(endAction, 0))
                    // This must come before the constraint and visibility changes below: it
                    // records the current layout and animates toward the state those changes
                    // produce.
                    TransitionManager.beginDelayedTransition(rootView, transitionSet)
                    // arg1 is cast only on this path, so in other modes it may hold any value.
                    if (fragment.vc.isAcademyOrOnboarding()) {
                        (arg1 as ConstraintSet).applyTo(fragment.rootView)
                    }
                    // In academy or onboarding mode the list is shown and the remark title is
                    // hidden; in other modes it is the reverse. The title uses INVISIBLE, so it
                    // keeps its space in the layout.
                    ViewUtils.setVisibleOrGone(fragment.recyclerView, fragment.vc.isAcademyOrOnboarding())
                    val fragmentTaskSummaryBinding = arg2 as FragmentTaskSummaryPhase1Binding
                    val remarkTitle = fragmentTaskSummaryBinding.fragmentTSummaryRemarkTitle
                    ViewUtils.setVisibleOrInvisible(remarkTitle, !fragment.vc.isAcademyOrOnboarding())
                    val viewController = fragment.vc
                    // The task score is mapped to a level, and the level selects which scoring
                    // text variant is fetched.
                    val scoreLevel = ScoreGrading.levelOf(viewController.task.score)
                    val key = ScoringTypes.resolveType("taskEndSubTitle2", viewController.task)
                    // When no text key can be resolved, the remark is set to an empty string,
                    // which also clears any earlier text.
                    val rawText = if (key == null) {
                        ""
                    } else {
                        viewController.formatText(
                            viewController.remoteTextManager.getText(RemoteText.Category.SCORING, key, scoreLevel)
                        )
                    }
                    fragmentTaskSummaryBinding.fragmentTSummaryRemarkText.text = rawText
                }
            }
            1 -> {
                val viewHolder = target as TaskSummaryViewHolder
                val view = viewHolder.itemView
                // The animation is skipped when the item view has no context.
                if (view.context != null) {
                    view.startAnimation(AnimationUtils.loadAnimation(view.context, R.anim.scale_up_and_back))
                    // The fade lasts 200 ms and the 360° spin lasts 250 ms, so the kind 4 callback
                    // on arg2 runs when the spin ends, about 50 ms after the fade finishes.
                    ViewAnimations.animateAlpha(viewHolder.checkmark, 0.0f, 1.0f, 200L, null)
                    ViewAnimations.animateRotation(viewHolder.checkmark, 360.0f, 250L, CallbackAction(arg2, 4))
                    val soundFXManager = (arg1 as TaskSummaryItemState).preferences
                    soundFXManager.play(SoundEffectPlayer.Sound.TASK_CHECK)
                }
            }
            5 -> {
                // arg2 is cast to a no-argument function without a type check, so a different
                // function type fails only when it is called.
                HomeActivity.handleLogoutFailure(target as HomeActivity, arg1 as Exception, arg2 as () -> Unit)
            }
            7 -> {
                // When the adapter has no listener, no call is made, but the clicked view is still
                // re-enabled.
                val onTaskClick = (target as MultiTypeAdapter).listener as ((Task) -> Unit)?
                onTaskClick?.invoke(arg1 as Task)
                (arg2 as View).isEnabled = true
            }
            8 -> {
                val reportManager = target as BiReportManager
                // Without a known clock offset the event is dropped, not queued. The message goes
                // to AppLogger when a collector is set, else to android Log.
                if (!reportManager.serverTime.isKnown) {
                    if (reportManager.context.get() != null) {
                        AppLogger.log.error("queue event failed can't queue event - no clock offset")
                    } else {
                        Log.e("a", "can't queue event - no clock offset")
                    }
                } else {
                    // The event is stamped in server time. For example, a device clock of
                    // 1,000,000 ms with an offset of -2,500 gives 997,500.
                    val eventTimeMillis = System.currentTimeMillis() + reportManager.serverTime.offsetMillis
                    // The manager's shared calendar is reused, and its time is overwritten on each
                    // event.
                    val calendar = reportManager.calendar
                    calendar.timeInMillis = eventTimeMillis
                    val time = calendar.time
                    val event = arg1 as AnalyticsEvent
                    (event.params as AnalyticsEvent).put("eventTime", time)
                    val environment = arg2 as BiEventCollector
                    val commonParams = environment.buildBiPayload()
                    // The collector's common fields are added to the payload first, followed by
                    // the event's own fields.
                    val builder = AnalyticsEvent(1)
                    builder.putAll(commonParams)
                    builder.putAll(event.params as AnalyticsEvent)
                    val payload = builder.json as JSONObject
                    (reportManager.biReport.items as JSONArray).put(payload)
                    val currentEnvironment = reportManager.context.get() as BiEventCollector?
                    if (currentEnvironment != null) {
                        // The last-event date is only stored when a collector is currently set;
                        // the queueing above happens either way.
                        currentEnvironment.userDefaults.lastBIEventDate = System.currentTimeMillis()
                        AppLogger.log.debug("event $event payload $payload")
                    }
                    // An immediate event, or a queue that has reached the limit, sends at once.
                    // With biMaxReportEvents set to 20, the 20th queued item gives a length of 20,
                    // which is not below 20, so sendReport runs.
                    if (!event.isImmediate() &&
                        (reportManager.biReport.items as JSONArray).length() < environment.settings.biMaxReportEvents
                    ) {
                        // A report is scheduled only when no timer is already pending, so a burst
                        // of events does not set up more than one timer.
                        if (reportManager.reportTimer == null) {
                            reportManager.scheduleReport()
                        }
                    } else {
                        reportManager.sendReport()
                    }
                }
            }
            else -> {
                // The transition starts before the text view is made visible, so its appearance is
                // animated.
                TransitionManager.beginDelayedTransition(target as ConstraintLayout, arg1 as TransitionSet)
                ViewUtils.setVisibleOrGone(arg2 as TextView, true)
            }
        }
    }
}
