/*
 * Shows one lesson's task list and ties its horizontal scroll position to the fading and scaling
 * of header labels. onViewCreated reads the lesson uid and animation flag from navigation
 * arguments, then observes lesson data through LessonListChangeHandler. Task taps go to
 * LessonTaskClickHandler, which may start TaskPlayerActivity with request code 123.
 * onActivityResult catches that code and moves lessonUid to the next lesson. The lateinit fields
 * vc, adapter and topBarFrag are never assigned in this class, so they must be set before the
 * click handler, the resume refresh or the scroll transition reads them.
 */
package com.galmefen.piano.keyboard.lesson

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import app.util.CommonUtils
import app.home.drawer.MultiTypeAdapter
import app.lesson.ui.LessonFragmentAction
import app.lesson.ui.LessonFragmentArgs
import app.lesson.ui.LessonState
import com.galmefen.piano.keyboard.course.model.Task
import app.util.ViewUtils
import app.util.FragmentViewUtils
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.common.CourseObserverBaseFragment
import com.galmefen.piano.keyboard.common.topnavbar.TopNavBarFragment
import app.ui.binding.FragmentLessonBinding
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.pow
import layout.SmoothScrollerLayoutManager
import reporting.BiReportResult
import androidx.navigation.fragment.NavHostFragment
import androidx.transition.TransitionManager

class LessonFragment : CourseObserverBaseFragment(R.layout.fragment_lesson), BiReportResult {
    private val viewModelDelegate by navArgs<LessonFragmentArgs>()

    val consumed = AtomicBoolean(false)
    val binding: FragmentLessonBinding by FragmentViewUtils.viewBinding(this, LessonBinding)

    lateinit var vc: LessonState

    var recyclerView: RecyclerView? = null
    var layoutManager: SmoothScrollerLayoutManager? = null
    lateinit var adapter: MultiTypeAdapter
    var lessonUid: String? = null

    override fun onReady() {}

    /** A task card's tap (see [LessonTaskClickHandler]). */
    fun onTaskClicked(task: Task) = LessonTaskClickHandler(this)(task)

    /**
     * Compares the first visible card's x with the guideline's x. When the card sits left of the
     * guideline, ratio = x2/x1 gives alpha = ratio³ and scale = ratio^0.1. For example, x1 = 200
     * and x2 = 100 give ratio 0.5, alpha 0.125 and scale ≈ 0.933. With no child, both values are
     * 0, so nothing shrinks.
     */
    internal fun applyScrollTransition(state: LessonState) {
        val binding = binding
        val (x1, x2) = with(binding) {
            val child = this@LessonFragment.recyclerView?.getChildAt(0)
            child?.let { Pair(guideline.x, it.x) } ?: (0f to 0f)
        }
        val (animationValue, scaleFactor) = if (x2 < x1) {
            val ratio = x2 / x1
            val alpha = ratio.pow(3.0f).let { if (it.isNaN()) 0f else it }
            // A negative ratio makes the fractional power NaN, which is replaced by 0 here.
            val scale = ratio.pow(0.1f).let { if (it.isNaN()) 0f else it }
            alpha to scale
        } else {
            1f to 1f
        }

        // Labels transition
        with(binding) {
            // All four labels fade, but textThree is left out of the scaling below.
            val views = listOf(textOne, textTwo, textThree, textFour)
            views.forEach { view ->
                view.alpha = animationValue
            }

            val scale = scaleFactor
            with(textTwo) {
                scaleX = scale
                scaleY = scale
            }
            with(textOne) {
                scaleX = scale
                scaleY = scale
            }
            with(textFour) {
                scaleX = scale
                scaleY = scale
            }
        }

        // Header transition
        val header = binding.header
        val headerContentLayout = header.contentLayout
        val headerTitleView = header.titleView

        // The title slides in once the labels are mostly faded. The visibility checks mean a
        // transition starts only when the state actually changes, not on every scroll callback.
        if (animationValue < 0.5) {
            if (headerTitleView.visibility == View.INVISIBLE) {
                TransitionManager.beginDelayedTransition(headerContentLayout, topBarFrag.slideTransitionSet)
                headerTitleView.visibility = View.VISIBLE
            }
        } else {
            if (headerTitleView.visibility == View.VISIBLE) {
                TransitionManager.beginDelayedTransition(headerContentLayout, topBarFrag.slideOutTransitionSet)
                headerTitleView.visibility = View.INVISIBLE
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Code 123 matches the request code LessonTaskClickHandler uses when launching
        // TaskPlayerActivity. On success, the fragment advances to the next lesson, or keeps the
        // current uid when getNextLesson returns null.
        if (resultCode == Activity.RESULT_OK && requestCode == 123) {
            lessonUid = vc.courseManager.getNextLesson(vc.lesson)?.uid ?: vc.lesson.uid
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        super.onResume()
        // adapter is lateinit and throws if read before assignment. A non-null layoutManager is
        // taken as the sign that the list is set up.
        if (layoutManager != null) {
            adapter.notifyDataSetChanged()
            // The LessonFragmentAction with argument 0 is posted to run just before the list's
            // next draw.
            recyclerView?.let { rv -> ViewUtils.runBeforeNextDraw(rv, LessonFragmentAction(this@LessonFragment, 0)) }
        }
    }

    override fun navigateBack() {
        NavHostFragment.findNavController(this).navigateUp()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lessonUid = viewModelDelegate.lessonUid

        with(viewModelDelegate) {
            val backdrop = binding.backdrop
            // The backdrop shows only when animate is set, then fades from 1 to 0 over 250 ms.
            ViewUtils.setVisibleOrGone(backdrop, animate)
            if (animate) CommonUtils.animateAlpha(backdrop, 1.0f, 0.0f, 250L, null)
        }
        // observeUntilFirstData = false keeps the observer active after the first delivery, so
        // later changes also reach LessonListChangeHandler.
        observeLessonsData(observeUntilFirstData = false, doOnDataChange = LessonListChangeHandler(this))
    }

    /**
     * Read by applyScrollTransition for its slide transition sets. Reading it before assignment
     * throws.
     */
    lateinit var topBarFrag: TopNavBarFragment
        internal set
}
