/*
 * Builds an end-of-task summary screen from fragment arguments: a lesson uid plus a task id yields
 * a LessonItem, a task id alone yields a SingleTaskItem, and that item (vc) supplies the
 * background, icons, animations, sounds and scoring texts. onCreate reads the arguments,
 * onViewCreated registers a data observer chosen by category, and setupContent fills the bound
 * views. setupContent ends by posting delayed steps on the shared handler at 300 ms, 500 ms and
 * 5000 ms, and onDestroyView cancels any that are still pending. For lesson categories it also
 * fills a RecyclerView of the lesson's tasks, and clicks on those tasks pass through
 * onTaskClicked.
 */
package com.galmefen.piano.keyboard.tasks.summary

import app.util.CommonUtils as ViewAnimations
import app.dispatch.CallbackForwarder
import app.dispatch.RunnableDispatcher
import app.core.DisplayUtils
import app.lottie.LottieViewUtils
import grading.ScoreGrading
import logging.AppLogger
import app.lifecycle.OnceObserver as ForwardingObserver
import report.BiReportResult
import listeners.CourseDataListener
import com.galmefen.piano.keyboard.remoteText.model.RemoteTextScoring as ScoringTypes
import app.dispatch2.ActionDispatcher
import app.dispatch2.TaskSummaryObserver as DataChangeHandler
import app.dispatch2.CallbackRunnable as LayoutTransitionRunnable
import app.dispatch2.LessonItem
import app.dispatch2.SingleTaskItem
import app.dispatch2.TaskItemBase
import app.dispatch2.TaskRecyclerScrollListener
import app.dispatch2.TaskSummaryAdapter
import com.galmefen.piano.keyboard.R
import app.audio.SoundEffectPlayer
import com.galmefen.piano.keyboard.common.CourseObserverBaseFragment
import com.galmefen.piano.keyboard.course.model.Task
import com.galmefen.piano.keyboard.databinding.FragmentTaskSummaryPhase1Binding
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragmentVC.Categories
import com.galmefen.piano.keyboard.remoteText.model.RemoteText
import com.galmefen.piano.keyboard.tasks.player.TaskPlayerActivity
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import layout.SmoothScrollerLayoutManager

class TaskSummaryFragment : CourseObserverBaseFragment(R.layout.fragment_task_summary_phase1), BiReportResult, CourseDataListener {

    /**
     * Read from the arguments in onCreate. When it is set, setupContent looks the lesson up and
     * requires taskId to name one of its tasks.
     */
    private var lessonUid: String? = null
    private var taskId: String? = null
    /**
     * Stays ACADEMY when the argument is missing or unrecognised. It picks the observer in
     * onViewCreated and decides whether setupContent builds the task list.
     */
    private var category: Categories = Categories.ACADEMY

    val binding by app.util.FragmentViewUtils.viewBinding(this, FragmentTaskSummaryPhase1Binding::bind)

    /**
     * Every delayed step posted in setupContent goes through this handler, so the single
     * removeCallbacksAndMessages(null) call in onDestroyView cancels all of them.
     */
    val handler = Handler()
    lateinit var rootView: ConstraintLayout

    var onTaskClickListener: ((Task) -> Unit)? = null

    /** Shown from the home screen's lesson list rather than at a task's end; the player then stays open across onStop. */
    var openedFromHome = false
    private lateinit var adapter: TaskSummaryAdapter
    lateinit var layoutManager: SmoothScrollerLayoutManager
    lateinit var recyclerView: RecyclerView
    /**
     * Assigned only inside setupContent. If neither lessonUid nor taskId is set, it stays
     * unassigned and the first read of vc below throws.
     */
    lateinit var vc: TaskItemBase
    private var animationEnabled = true
    /**
     * Kept so that a repeated setupContent can detach the previous listener before it adds a new
     * one.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null

    /**
     * Does nothing unless the hosting activity is a TaskPlayerActivity.
     */
    override fun closeTaskPlayer() {
        val activity = this.activity
        val taskPlayerActivity: TaskPlayerActivity? = if (activity is TaskPlayerActivity) activity else null
        taskPlayerActivity?.exitToHome()
    }

    fun setupContent() {
        AppLogger.debug(" ")

        val lessonUidValue = lessonUid
        if (lessonUidValue != null) {
            val lesson = lessonsViewModel.courseManager.findLessonByUid(lessonUidValue)
            // Each failed lookup reports the error, finishes the activity and returns before any
            // view is touched.
            if (lesson == null) {
                handleError("Lesson $lessonUid not found")
                activity?.finish()
                return
            } else {
                val task = taskId?.let { lesson.task(it) }
                if (task == null) {
                    handleError("Task $taskId not found")
                    activity?.finish()
                    return
                } else {
                    // The task's position in the lesson is passed to LessonItem; for example, the
                    // third task gives 2.
                    val index = lesson.tasks.indexOf(task)
                    vc = LessonItem(index, lesson, category)
                }
            }
        } else {
            val taskIdValue = taskId
            if (taskIdValue != null) {
                val task = songsViewModel.repository.findTaskByUid(taskIdValue)
                if (task == null) {
                    handleError("Task $taskId not found")
                    activity?.finish()
                    return
                } else {
                    vc = SingleTaskItem(task, category)
                }
            }
        }

        rootView = binding.fragmentTaskSummaryRoot
        rootView.background = resources.getDrawable(vc.backgroundResId, null)

        // Remark texts come from the remote scoring texts, chosen by the task's score
        val titleItem = vc
        // Both remark lines follow the same path: the score is graded to a level, then the text
        // key is resolved for this task. A null type leaves the line empty instead of fetching a
        // text.
        val titleLevel = ScoreGrading.levelOf(titleItem.task.score)
        val titleType = ScoringTypes.resolveType("taskEndTitle", titleItem.task)
        binding.fragmentTSummaryRemarkTitle.text = if (titleType == null) {
            ""
        } else {
            titleItem.formatText(
                titleItem.remoteTextManager.getText(RemoteText.Category.SCORING, titleType, titleLevel)
            )
        }

        val subtitleItem = vc
        val subtitleLevel = ScoreGrading.levelOf(subtitleItem.task.score)
        val subtitleType = ScoringTypes.resolveType("taskEndSubTitle1", subtitleItem.task)
        binding.fragmentTSummaryRemarkSubtitle.text = if (subtitleType == null) {
            ""
        } else {
            subtitleItem.formatText(
                subtitleItem.remoteTextManager.getText(RemoteText.Category.SCORING, subtitleType, subtitleLevel)
            )
        }

        binding.taskSummaryStarLeft.setImageDrawable(resources.getDrawable(vc.starIconResId, null))
        binding.taskSummaryStarMiddle.setImageDrawable(resources.getDrawable(vc.dotResId, null))
        binding.taskSummaryStarRight.setImageDrawable(resources.getDrawable(vc.lockResId, null))

        recyclerView = binding.fragmentTaskSummaryRecyclerview

        val taskItem = vc
        // All three star views share one visibility, and GONE rather than INVISIBLE means they
        // take no space when the task shows no stars.
        val starVisibility = if (taskItem.task.shouldShowStars) View.VISIBLE else View.GONE
        binding.taskSummaryStarLeft.visibility = starVisibility
        binding.taskSummaryStarMiddle.visibility = starVisibility
        binding.taskSummaryStarRight.visibility = starVisibility

        val category = category
        when (category) {
            Categories.ACADEMY, Categories.ONBOARDING -> {
                // Lesson categories expect vc to be a LessonItem, so they need a lesson uid in the
                // arguments or this cast fails.
                val lesson = taskItem as LessonItem
                layoutManager = SmoothScrollerLayoutManager()
                recyclerView.layoutManager = layoutManager
                // Removing the old listener first stops listeners from piling up when setupContent
                // runs again on the same view.
                scrollListener?.let { recyclerView.removeOnScrollListener(it) }
                val listener = TaskRecyclerScrollListener(this, 0)
                recyclerView.addOnScrollListener(listener)
                scrollListener = listener
                // A RecyclerView that already has an adapter keeps the adapter made on the earlier
                // call and only swaps its summary. A fresh view gets a new adapter.
                if (recyclerView.adapter == null) {
                    AppLogger.tag("TaskSummaryFragment")
                    AppLogger.debug("setup tasks list adapter")
                    adapter = TaskSummaryAdapter()
                    adapter.summary = lesson
                    adapter.onItemClick = { task -> this.onTaskClicked(task) }
                    recyclerView.adapter = adapter
                } else {
                    AppLogger.tag("TaskSummaryFragment")
                    AppLogger.debug("setupAdapter - update tasks list adapter")
                    adapter.summary = lesson
                    adapter.notifyDataSetChanged()
                }
                // Runs the ActionDispatcher just before the list is next drawn, after the adapter
                // data above is in place.
                app.util.ViewUtils.runBeforeNextDraw(recyclerView, ActionDispatcher(0, this, lesson))
            }
            else -> {}
        }

        AppLogger.debug(" ")

        // Scored tasks get the success animation and sound plus an extra step posted at 300 ms.
        // Other tasks get only the failure animation and sound.
        val isScored = taskItem.isScored()
        val lottieView = binding.fragmentTaskSummaryLottieView
        LottieViewUtils.prepare(lottieView)
        if (isScored) {
            lottieView.setAnimation(taskItem.successAnimation)
            taskItem.soundFXManager.play(SoundEffectPlayer.Sound.TASK_SUCCESS)
            handler.postDelayed(RunnableDispatcher(taskItem, 3), 300L)
        } else {
            lottieView.setAnimation(taskItem.failureAnimation)
            taskItem.soundFXManager.play(SoundEffectPlayer.Sound.TASK_FAILED)
        }
        lottieView.playAnimation()

        val viewsToAnimate = listOf(
            binding.fragmentTSummaryRemarkTitle,
            binding.fragmentTSummaryRemarkSubtitle,
            binding.taskSummaryStarLeft,
            binding.taskSummaryStarMiddle,
            binding.taskSummaryStarRight
        )

        // Each view starts at a quarter of its size and grows to full size over 150 ms.
        viewsToAnimate.forEach { view ->
            view.scaleX = 0.25f
            view.scaleY = 0.25f
            ViewAnimations.animateScale(view, 1.0f, 150L, null, null)
        }

        val currentConstraintSet = ConstraintSet()
        currentConstraintSet.clone(rootView)

        // Target layout for the second phase of the summary
        val constraintSet = ConstraintSet()
        // The phase-2 constraints are loaded from a separate layout, chosen by whether stars are
        // shown.
        val layoutId = if (vc.task.shouldShowStars) {
            R.layout.fragment_task_summary_phase2_stars
        } else {
            R.layout.fragment_task_summary_phase2_nostars
        }
        constraintSet.clone(context, layoutId)

        val rootContext = rootView.context
        val isTablet = DisplayUtils.isTablet(rootContext)
        // On phones the target set ties the subtitle's bottom (ConstraintSet.BOTTOM, 4) to the
        // list's top (ConstraintSet.TOP, 3). Tablets keep the constraints as loaded.
        if (!isTablet) {
            constraintSet.connect(
                binding.fragmentTSummaryRemarkSubtitle.id, 4,
                binding.fragmentTaskSummaryRecyclerview.id, 3
            )
        }

        // The second phase receives the target constraint set and the binding five seconds after
        // setup. That is well after the 150 ms scale-in and the 300 ms and 500 ms steps.
        handler.postDelayed(LayoutTransitionRunnable(this, constraintSet, binding, 0), 5000L)

        val task = vc
        if (task.task.shouldShowStars) {
            handler.postDelayed(RunnableDispatcher(this, 4), 500L)
        }
    }

    private fun onTaskClicked(task: Task) {
        // Clicks on tasks that may not be entered from the academy are ignored. A null listener
        // also makes the click do nothing.
        if (task.mayEnterFromAcademy) {
            onTaskClickListener?.invoke(task)
        }
    }

    override fun onCourseDataChanged() {
    }

    override fun onDestroyView() {
        // Cancels every pending handler step first, so none runs after the view and its binding
        // are gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Missing arguments leave all three fields at their defaults, and an unknown category
        // string falls back to ACADEMY.
        arguments?.let {
            lessonUid = it.getString("arglidi")
            taskId = it.getString("argtski")
            it.getString("argctgr")?.let { key ->
                category = Categories.fromValue(key) ?: Categories.ACADEMY
            }
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Lesson categories observe lesson data and SELROVEX observes songs data. Any other
        // category registers no observer here.
        when (category) {
            Categories.ACADEMY, Categories.ONBOARDING -> {
                observeLessonsData(true, DataChangeHandler(this, 1))
            }

            Categories.SELROVEX -> {
                val doOnDataChange = DataChangeHandler(this, 0)
                val observer = CallbackForwarder(doOnDataChange, 1)
                val songsData = songsViewModel.songsData
                // Observing with viewLifecycleOwner ties the subscription to the view. It ends
                // when the view is destroyed and is made again when onViewCreated runs for a new
                // view.
                songsData.observe(viewLifecycleOwner, ForwardingObserver<Any?>(observer, songsData))
            }

            else -> {}
        }
    }

    companion object
}
