/*
 * Shows the lessons list in a recycler, pads it so the first items can reach mid-screen, and
 * scrolls so the last unlocked lesson sits centered. onAttach binds the host activity, onCreate
 * fills the LessonsViewController from the app component, and onViewCreated wires the layout
 * manager, spacing decoration, padding, the top nav bar child fragment and the view-model
 * observers. setupAdapter then feeds the view controller to a MultiTypeAdapter, reusing it on
 * later calls. Lock-screen callbacks swap the nav bar's click action, and revealFromView plays a
 * circular reveal anchored on a lesson item's state icon.
 */
package com.galmefen.piano.keyboard.lessons

import com.galmefen.piano.keyboard.PAApp

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.bi.BIManager
import com.galmefen.piano.keyboard.common.CourseObserverBaseFragment
import com.galmefen.piano.keyboard.common.topnavbar.TopNavBarFragment
import com.galmefen.piano.keyboard.course.model.BaseCourseEntity
import com.galmefen.piano.keyboard.databinding.FragmentLessonsBinding
import com.galmefen.piano.keyboard.home.HomeActivity
import com.galmefen.piano.keyboard.iap.model.IapConfigParams
import com.galmefen.piano.keyboard.usage.UsageLockScreenFragment
import com.galmefen.piano.keyboard.utils.ui.FadingEdgeRecycler
import app.dispatch.ActionCallback
import app.home.drawer.MultiTypeAdapter
import anim.CircleRevealAnimation
import carousel.CenterSmoothScroller
import carousel.SpacingDecoration
import app.core.DisplayUtils
import analytics.AnalyticsEvent
import app.util.ViewUtils
import app.util.FragmentViewUtils
import layout.SmoothScrollerLayoutManager
import lessons.flow.LessonsFlowHost
import lessons.flow.LessonsFlowAction
import lessons.flow.LessonsScrollAction
import lessons.flow.LessonsViewController
import lessons.flow.LessonsVmObserver
import lessons.flow.TopNavBarClickListener
import app.dispatch2.TaskRecyclerScrollListener
import listeners.CourseDataListener
import listeners.IapScreenListener
import logging.AppLogger
import analytics.AnalyticsLogger

class LessonsFragment : CourseObserverBaseFragment(R.layout.fragment_lessons),
    CourseDataListener, IapScreenListener,
    UsageLockScreenFragment.IUsageLockScreen {
    /**
     * Set in onAttach and cleared in onDestroy, so it is null outside that span and every use goes
     * through a safe call.
     */
    var homeListener: LessonsFlowHost? = null
    val binding: FragmentLessonsBinding by FragmentViewUtils.viewBinding(this, FragmentLessonsBinding::bind)
    lateinit var recyclerView: FadingEdgeRecycler
    lateinit var adapter: MultiTypeAdapter
    lateinit var vc: LessonsViewController
    lateinit var layoutManager: SmoothScrollerLayoutManager
    val itemDecoration: SpacingDecoration = SpacingDecoration()
    /**
     * Stays null unless the activity intent carries "revealProgressToLesson" with a value other
     * than -1.
     */
    var revealProgress: Int? = null
    var isRevealing = false
    /**
     * Round-trips through the fragment arguments: onPause writes it under "aklslsForCircleAnim"
     * and onResume reads it back, falling back to "".
     */
    var circleAnimArgs = ""
    lateinit var animMask: View
    val handler = Handler()
    var pendingSetup = false
    /**
     * Set when setupAdapter is called mid-scroll and returns early, recording that the adapter
     * setup was skipped.
     */
    var setupPostponed = false
    var topNavBar: TopNavBarFragment? = null
    var shareData = ""

    override fun onLockScreenPresented() {
        // Replaces the nav bar's click action with one built with true and applies it at once if
        // the nav bar view already exists.
        topNavBar?.let { navBar ->
            navBar.viewAction = TopNavBarClickListener(navBar, true, 0)
            navBar.view?.let { view -> navBar.viewAction?.invoke(view) }
        }
    }

    override fun onLockScreenRemoved() {
        // Same as onLockScreenPresented but with false, followed by the inherited
        // onLockStatusChanged.
        topNavBar?.let { navBar ->
            navBar.viewAction = TopNavBarClickListener(navBar, false, 0)
            navBar.view?.let { view -> navBar.viewAction?.invoke(view) }
        }
        onLockStatusChanged()
    }

    override fun onCourseDataChanged() {
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            homeListener = context as LessonsFlowHost
        } catch (e1: ClassCastException) {
            // Rethrown with a message naming the activity, so a host that does not implement
            // LessonsFlowHost fails at attach time instead of later.
            throw ClassCastException(
                activity.toString() + " must implement " + LessonsFlowHost::class.simpleName
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // -1 is the default for a missing extra, so both a missing extra and an explicit -1 leave
        // revealProgress null.
        activity?.intent
            ?.getIntExtra("revealProgressToLesson", -1)
            ?.takeIf { it != -1 }
            ?.let { revealProgress = it }

        val component = PAApp.component
        // All dependencies come from the app component; levels starts empty and is expected to be
        // filled by later data.
        vc = LessonsViewController().apply {
            globalSettings = component.globalSettings.get()
            userDefaults = component.userDefaults.get()
            courseManager = component.courseManager.get()
            iapManager = component.iapManager.get()
            popupPresenter = component.popupPresenter.get()
            levels = emptyList()
        }

        AnalyticsLogger.log(AnalyticsEvent("academyEnter", 0))
    }

    override fun onDestroy() {
        homeListener = null
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // When arguments is null nothing is stored, and onResume then falls back to "".
        arguments?.putString("aklslsForCircleAnim", circleAnimArgs)
    }

    override fun onResume() {
        super.onResume()
        circleAnimArgs = arguments?.getString("aklslsForCircleAnim") ?: ""
        // recyclerView is assigned in onViewCreated, which runs before onResume, so the lateinit
        // is set here.
        ViewUtils.runBeforeNextDraw(recyclerView, LessonsScrollAction(this, 0))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under "holik" and restored in onViewCreated before the decoration is added, so
        // spacing survives recreation.
        outState.putInt("holik", itemDecoration.spacing)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (savedInstanceState != null) {
            itemDecoration.spacing = savedInstanceState.getInt("holik", 0)
        }

        animMask = binding.fragmentLessonsAnimScreenMask
        recyclerView = binding.lessonsRecyclerview
        layoutManager = SmoothScrollerLayoutManager(activity)
        recyclerView.layoutManager = layoutManager

        val scrollListener = TaskRecyclerScrollListener(this, 1)

        recyclerView.addOnScrollListener(scrollListener)
        recyclerView.addItemDecoration(itemDecoration)

        // Left padding that lets the first items scroll to the middle of the screen
        val rvPaddingLeft = run {
            val halfScreenWidth = DisplayUtils.getScreenSize(activity as AppCompatActivity).x / 2
            val arrowPadding = recyclerView.context.let { ctx ->
                if (DisplayUtils.isLargeScreen(ctx)) resources.getDimensionPixelSize(R.dimen.lessons_arrow_size)
                else resources.getDimensionPixelSize(R.dimen.lessons_arrow_size) / 5
            }
            val horizontalMargin = recyclerView.context.let { ctx ->
                if (DisplayUtils.isLargeScreen(ctx)) resources.getDimensionPixelSize(R.dimen.level_running_total_min_hor_margin) else 0
            }
            val layoutParams = recyclerView.layoutParams
            halfScreenWidth -
                    (if (layoutParams is ViewGroup.MarginLayoutParams) layoutParams.marginStart else 0) +
                    arrowPadding - horizontalMargin
        }

        recyclerView.setPadding(
            rvPaddingLeft,
            recyclerView.paddingTop,
            recyclerView.paddingRight,
            recyclerView.paddingBottom
        )

        // An existing nav bar, present after recreation, is reused instead of added again; the
        // callback is reassigned in both cases so it refers to this fragment instance.
        val existing = childFragmentManager.findFragmentById(R.id.container_top_nav_bar) as? TopNavBarFragment
        val fragment = existing ?: TopNavBarFragment()
        fragment.viewCreatedCallback = ActionCallback(6, fragment, this)
        topNavBar = fragment
        // A failed add or commit is logged rather than thrown, leaving the nav bar missing but the
        // fragment running.
        if (existing == null) with(childFragmentManager.beginTransaction()) {
            try {
                add(R.id.container_top_nav_bar, fragment, null)
                commit()
            } catch (e: Exception) {
                AppLogger.forest.error(e)
            }
        }

        AppLogger.forest.tag(TAG).debug("onCreateView")

        // Lessons data and the IAP view model each report through LessonsVmObserver instances that
        // differ only by their int argument.
        observeLessonsData(false, LessonsVmObserver(this, 0))
        observeIapViewModel(LessonsVmObserver(this, 1), LessonsVmObserver(this, 2))
    }

    /**
     * Returns early while the recycler scrolls, since replacing the data mid-scroll would disturb
     * it. The first call creates the adapter and attaches it; later calls reassign its source and
     * refresh every row. When the "aklslsForScrolling" argument is empty, it finishes by scrolling
     * to the last UNLOCKED lesson.
     */
    fun setupAdapter() {
        if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
            setupPostponed = true
            AppLogger.forest.tag(TAG).debug("setup adapter postponed to scroll idle state")
            return
        }

        if (recyclerView.adapter != null) {
            AppLogger.forest.tag(TAG).debug("Updating lessons adapter")
            adapter.apply {
                source = vc
                notifyDataSetChanged()
            }
        } else {
            AppLogger.forest.tag(TAG).debug("Setup lessons adapter")
            adapter = MultiTypeAdapter(2).apply {
                source = vc
                listener = LessonsFlowAction(this@LessonsFragment, 0)
            }
            recyclerView.adapter = adapter
        }

        // Passes the last available level index from global settings to the recycler on both the
        // create and update paths.
        recyclerView.setLastAvailableIndex(vc.globalSettings.lastAvailableLevelIndex)

        val aklslsForScrolling = arguments?.getString("aklslsForScrolling") ?: ""
        val isAklslsForScrollingAvailable: Boolean = aklslsForScrolling.isNotEmpty()
        if (!isAklslsForScrollingAvailable) {
            val targetPosition = vc.courseManager.indexOfLastWithStatus(BaseCourseEntity.Status.UNLOCKED)
            activity?.let { activity ->
                val maxReachedRvWidth = DisplayUtils.getScreenSize(activity as AppCompatActivity).x
                val recyclerViewPeekWidth = resources.getDimensionPixelSize(R.dimen.lesson_item_height)
                val layoutParams = recyclerView.layoutParams
                // Offset that centers the last unlocked item horizontally
                val pk = maxReachedRvWidth / 2 - recyclerView.paddingStart -
                        (if (layoutParams is ViewGroup.MarginLayoutParams) layoutParams.marginStart else 0) +
                        recyclerViewPeekWidth / 2 - itemDecoration.spacing / 2
                // Example: screen 1080, paddingStart 544, marginStart 16, item dimension 200,
                // spacing 20 gives 540 - 544 - 16 + 100 - 10 = 70 px.
                layoutManager.scrollToPositionWithOffset(targetPosition, pk)
            }
        }
    }

    /**
     * Converts the state icon's centre from screen coordinates into this fragment view's
     * coordinates, clamping to 0 when the icon lies left of or above the view; with no view the
     * raw screen coordinates are used. Hiding takes 360 ms and showing 300 ms, and doOnEnd is
     * handed to the animation.
     */
    fun revealFromView(it: View, isHide: Boolean, doOnEnd: (() -> Any?)?) {
        val anchor = it.findViewById<ImageView>(R.id.lesson_item_lesson_state)
        var transitionCx = anchor.width / 2 + ViewUtils.screenLeft(anchor)
        var transitionCy = anchor.height / 2 + ViewUtils.screenTop(anchor)

        view?.let { view ->
            transitionCx = if (ViewUtils.screenLeft(view) < transitionCx) transitionCx - ViewUtils.screenLeft(view) else 0
            transitionCy = if (ViewUtils.screenTop(view) < transitionCy) transitionCy - ViewUtils.screenTop(view) else 0
        }

        CircleRevealAnimation(
            animMask,
            isHide,
            transitionCx,
            transitionCy,
            if (isHide) 360L else 300L,
            doOnEnd
        ).invoke()
    }

    /**
     * scrollSpeed may be null and is passed through to CenterSmoothScroller unchanged; with no
     * layout manager the call does nothing.
     */
    fun smoothScrollToLevel(position: Int, scrollSpeed: Float?) {
        val recycler = recyclerView
        val scroller = CenterSmoothScroller(recycler.context, recycler.recyclerState, scrollSpeed)
        scroller.targetPosition = position
        recycler.layoutManager?.startSmoothScroll(scroller)
    }

    /**
     * Only launches when the fragment is attached to an activity; the purchase flow is tagged as
     * an upgrade click from the top bar.
     */
    override fun showIapScreen() {
        AppLogger.forest.tag(TAG).debug("show IAP screen")

        activity?.let {
            vc.launchIap(
                it,
                IapConfigParams.IapAction.UPGRADE_CLICKED, BIManager.IapContext.TOP_BAR.value
            )
        }
    }

    override fun openHome() {
        // The cast requires the host to be a HomeActivity; any other LessonsFlowHost makes it
        // throw.
        homeListener?.let { (it as HomeActivity).toggleDrawer() }
    }

    companion object {
        private const val TAG = "LessonsFragment"
    }
}
