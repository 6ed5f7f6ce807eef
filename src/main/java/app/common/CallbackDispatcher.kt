/*
 * Routes one call to one of several handlers, chosen by the integer code fixed at construction,
 * and casts target and the argument to the types that code expects. Codes 1, 3, 8 and 13 only
 * store the argument in a view model's holder. The other codes update a purchase option list,
 * build a lesson summary screen, set up a top bar, switch overlays, finish a login or apply
 * onboarding answer actions. Code 4 builds a second dispatcher with code 5, so one handler wires
 * up the next. A code not listed throws NoWhenBranchMatchedException, and a target or argument of
 * the wrong type throws ClassCastException.
 */
package app.common

import android.view.View
import android.view.ViewGroup
import com.galmefen.piano.keyboard.R
import app.audio.SoundEffectPlayer
import com.galmefen.piano.keyboard.boarding.OnBoardingActivity
import com.galmefen.piano.keyboard.boarding.model.OnBoardingModel.Question.Answer.Action.ActionType
import com.galmefen.piano.keyboard.boarding.question.OnBoardingQuestionFragment
import com.galmefen.piano.keyboard.common.topnavbar.TopNavBarFragment
import com.galmefen.piano.keyboard.home.drawer.DrawerViewModel
import com.galmefen.piano.keyboard.iap.IapActivity
import com.galmefen.piano.keyboard.lessons.LessonsViewModel
import com.galmefen.piano.keyboard.lessons.summary.LessonSummaryFragment
import com.galmefen.piano.keyboard.login.LoginActivity
import com.galmefen.piano.keyboard.login.LoginResult
import com.galmefen.piano.keyboard.login.LoginViewModel
import com.galmefen.piano.keyboard.settings.InputSelectionActivityVC.InputSourceType
import com.galmefen.piano.keyboard.selrovex.SongsViewModel
import com.galmefen.piano.keyboard.tasks.navigation.TaskNavigationOverlayFragment
import app.home.drawer.HomeSideMenuViewModel
import analytics.AnalyticsEvent
import app.dispatch.DispatchRunnable
import app.dispatch.RunnableDispatcher
import app.dispatch.ActionCallback
import logging.AppLogger
import app.login.flow.LoginActivityTask
import app.login.flow.LoginResultTask
import analytics.AnalyticsLogger
import app.ui.callbacks.UiRunnable
import kotlin.jvm.internal.Ref
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.get
import androidx.transition.Transition
import androidx.transition.TransitionInflater
import androidx.transition.TransitionManager

/**
 * The pair is fixed at construction: CallbackDispatcher(fragment, 5) always runs the top bar
 * branch on that fragment, whatever it is later passed.
 */
class CallbackDispatcher(val target: Any?, val callback: Int) : Function1<Any?, Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        // Codes 9 to 12 and 14 have no branch here, so they fall to the last case and throw; every
        // branch that completes returns Unit.
        return when (callback) {
            1 -> {
                (target as DrawerViewModel).sideMenuLiveData.value = p1 as HomeSideMenuViewModel
                Unit
            }
            // Works like a radio group: only the item whose position equals index is checked. With
            // four items and index 2, items 0, 1 and 3 are unchecked; an index out of range leaves
            // none checked.
            2 -> {
                val index = p1 as Int
                val activity = target as IapActivity
                AppLogger.logger.log(index.toString())
                val adapter = activity.adapter
                // A missing adapter skips only the list update; the button is still rebound and
                // the refresh still runs.
                if (adapter != null) {
                    adapter.controller.items.forEachIndexed { position, item ->
                        item.isChecked = position == index
                    }
                    adapter.notifyDataSetChanged()
                }
                activity.bindMainButton()
                val handler = activity.handler
                val updateTask = activity.refreshRunnable
                // Removing first keeps at most one pending copy of the refresh task, so quick
                // repeated selections trigger a single refresh.
                handler.removeCallbacks(updateTask)
                handler.post(updateTask)
                Unit
            }
            3 -> {
                // The element type is not known at this call site.
                (target as LessonsViewModel).courseStatus.value = p1 as List<Nothing>
                Unit
            }
            4 -> {
                AppLogger.logger.log("onChanged")
                val fragment = target as LessonSummaryFragment
                val lessonId = fragment.lessonId
                // A null lessonId skips the lookup and takes the error path, the same as a lesson
                // that is not found.
                val lesson = if (lessonId != null) {
                    fragment.lessonsViewModel.courseManager.findLessonByUid(lessonId)
                } else {
                    null
                }
                if (lesson == null) {
                    fragment.handleError("Lesson ${fragment.lessonId} not found")
                } else {
                    fragment.vc = com.galmefen.piano.keyboard.lessons.summary.LessonSummaryState(lesson)
                }
                // The top bar gets code 5 as its view callback, so the code 5 branch below runs
                // once the bar's view exists.
                TopNavBarFragment().apply {
                    backListener = fragment
                    enterTransition = fadeSlideTransitionSet
                    viewCreatedCallback = CallbackDispatcher(this, 5)
                }.also {
                    val transaction = fragment.childFragmentManager.beginTransaction()
                    transaction.add(2131362149, it, null)
                    transaction.commit()
                }
                val topicsContainer = fragment.binding.fragmentLessonSummaryTopicsContainer
                fragment.rootView = fragment.binding.fragmentLessonSummaryRootView
                val constraintSet = ConstraintSet()
                constraintSet.clone(fragment.context, 2131558482)
                // The constraint set cloned from the layout is applied just before the next draw,
                // not straight away.
                app.util.ViewUtils.runBeforeNextDraw(fragment.rootView) { constraintSet.applyTo(fragment.rootView) }
                fragment.rootView.setClipChildren(false)

                // Animate the topic rows as they are added to the container.
                val context = topicsContainer.context
                val transitionLoader = TransitionInflater.from(context)
                // A parse failure is thrown as InflateException.
                val transition: Transition? = transitionLoader.inflateTransition(2132148225)
                transition?.duration = 500L
                // This must come before the rows are inflated, since only changes made after this
                // call are animated.
                TransitionManager.beginDelayedTransition(topicsContainer, transition)

                // One row per item of the lesson summary.
                val size = (fragment.vc.topics as List<*>).size
                val handler = fragment.handler
                // Assumes the container starts empty, so the row added in pass index sits at child
                // position index and gets that id.
                for (index in 0 until size) {
                    val view = fragment.layoutInflater.inflate(2131558534, topicsContainer, true)
                    (topicsContainer[index] as ViewGroup).id = index
                    view.id = index + 1
                    // Every row posts its own task with the same 500 ms delay, so with three
                    // topics three tasks run at about the same time.
                    handler.postDelayed(DispatchRunnable(9, fragment, topicsContainer), 500L)
                }
                // This delay grows with the row count: three rows give (3 + 1) * 700 = 2800 ms.
                handler.postDelayed(RunnableDispatcher(fragment, 19), (topicsContainer.childCount + 1) * 700L)
                Unit
            }
            // Receives the view passed to the top bar's view callback set up by code 4.
            5 -> {
                val view = p1 as View
                val fragment = target as TopNavBarFragment
                fragment.setupMenuButton(view, false, null)
                fragment.resetButtons(view)
                val title = fragment.getString(R.string.tutorial_title)
                fragment.binding.title.setText(title)
                fragment.binding.title.alpha = 0.6f
                // The title is shown at 60% opacity, with the back button set up and the menu
                // button turned off.
                fragment.setupBackButton(view, true)
                fragment.binding.title.visibility = View.VISIBLE
                Unit
            }
            6 -> {
                val view = p1 as View
                val fragment = target as TaskNavigationOverlayFragment
                // The second overlay is hidden before the first is shown.
                fragment.setSecondOverlayVisible(view, false)
                fragment.setFirstOverlayVisible(view, true)
                Unit
            }
            7 -> {
                val result = p1 as LoginResult
                val activity = target as LoginActivity
                // Ordinals 0 and 1 share one task variant, ordinal 2 is handled directly on the
                // calling thread, and ordinal 5 passes the userExisted flag on. An ordinal above 6
                // throws, and then inProgress is never cleared.
                when (result.ordinal) {
                    // runOnUiThread runs the task at once when already on the UI thread, and
                    // otherwise queues it.
                    0, 1 -> activity.runOnUiThread(LoginResultTask(activity, result, 0))
                    2 -> activity.onLoginInterrupted()
                    3 -> activity.runOnUiThread(LoginResultTask(activity, result, 2))
                    4 -> activity.runOnUiThread(LoginActivityTask(activity, 4))
                    6 -> activity.runOnUiThread(LoginResultTask(activity, result, 1))
                    5 -> {
                        val userExisted = result.userExisted
                        activity.runOnUiThread(UiRunnable(activity, userExisted, 1))
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
                // The branches above may only queue their tasks, so inProgress can be cleared
                // before those tasks have run.
                val loginState = activity.loginState
                AppLogger.logger.log("Login finished.")
                loginState.inProgress = false
                Unit
            }
            8 -> {
                (target as LoginViewModel).resultLiveData.value = p1 as Boolean
                Unit
            }
            13 -> {
                // The element type is not known at this call site.
                (target as SongsViewModel).songsData.value = p1 as List<Nothing>
                Unit
            }
            // A null presenter or listener, a null answer list or an out of range index all end
            // here after the first log line, with no sound and no advance.
            15 -> {
                val index = p1 as Int
                val fragment = target as OnBoardingQuestionFragment
                AppLogger.logger.log("answer selected with index $index")
                val presenter = fragment.presenter
                if (presenter != null) {
                    val answer = presenter.question.answers?.getOrNull(index)
                    if (answer != null) {
                        val listener = fragment.listener
                        if (listener != null) {
                            // Any listener that is not an OnBoardingActivity throws
                            // ClassCastException.
                            val activity = listener as OnBoardingActivity
                            AppLogger.logger.log("question answered with $answer")
                            activity.boardingState.soundFXManager.play(SoundEffectPlayer.Sound.NOTIFICATION_OUT)
                            // This one flag is shared by every ActionCallback made in the loop, so
                            // any of them may change it; its value after the loop decides whether
                            // the activity advances.
                            val allowAdvance = Ref.BooleanRef()
                            allowAdvance.element = true
                            val wrappers = answer.toActionWrappers()
                            if (wrappers != null) {
                                for (wrapper in wrappers) {
                                    // A new callback is made for each action, all with code 14,
                                    // the same flag and the same activity.
                                    val handler = ActionCallback(14, allowAdvance, activity)
                                    val action = wrapper.action
                                    when (action.actionType) {
                                        ActionType.MIC_PERMISSION -> {
                                            AppLogger.logger.log("handleMicPermissionAction")
                                            handler.invoke(ActionType.MIC_PERMISSION)
                                        }
                                        ActionType.INPUT_SELECTION -> {
                                            AppLogger.logger.log("handleInputSelectionAction")
                                            // The name is matched without regard to letter case. A
                                            // missing or non-string value finds no match, so
                                            // nothing is saved and no event is sent, but the
                                            // callback still runs.
                                            val inputName = action.params?.get("inputType") as? String
                                            val inputType = InputSourceType.values().firstOrNull {
                                                it.name.equals(inputName, ignoreCase = true)
                                            }
                                            if (inputType != null) {
                                                val helper = wrapper.userDefaultsHelper
                                                // The chosen input source is only stored while no
                                                // MIDI keyboard is connected; the analytics event is
                                                // sent either way.
                                                if (!com.galmefen.piano.keyboard.PAApp.component.midiKeyboardProvider.get().isConnected) {
                                                    helper.userDefaults.inputSourceType = inputType
                                                }
                                                val label = AnalyticsEvent("inputSourceSelected", 15)
                                                val payload = label.put("inputSource", inputType.intValue())
                                                AnalyticsLogger.send(payload)
                                            }
                                            handler.invoke(ActionType.INPUT_SELECTION)
                                        }
                                        ActionType.BQ -> {
                                            AppLogger.logger.log("handleBQAction")
                                            // Missing parameters become empty strings, so the
                                            // event always carries all three keys.
                                            val answerText = action.params?.get("answer") as? String ?: ""
                                            val contextText = action.params?.get("context") as? String ?: ""
                                            val questionText = action.params?.get("question") as? String ?: ""
                                            val payload: AnalyticsEvent = AnalyticsEvent(1)
                                            payload.putString("answer", answerText)
                                            payload.putString("context", contextText)
                                            payload.putString("question", questionText)
                                            val event: AnalyticsEvent = AnalyticsEvent("chatbotInteraction", 4)
                                            (event.params as AnalyticsEvent).putPayload("chatbotInteraction", payload)
                                            AnalyticsLogger.send(event)
                                            handler.invoke(ActionType.BQ)
                                        }
                                        ActionType.USER_EXPERIENCE -> {
                                            AppLogger.logger.log("handleUserExperienceAction")
                                            // Any Number type is accepted and toInt drops the
                                            // fraction, so a level of 2.7 is stored as 2.
                                            val level = action.params?.get("level") as? Number
                                            if (level != null) {
                                                wrapper.parseManager.userPianoExperience = level.toInt()
                                            }
                                            handler.invoke(ActionType.USER_EXPERIENCE)
                                        }
                                        else -> {}
                                    }
                                }
                            }
                            // With no actions, or none that clears the flag, it stays true and the
                            // activity moves on.
                            if (allowAdvance.element) {
                                activity.advanceOrComplete()
                            }
                        }
                    }
                }
                Unit
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
