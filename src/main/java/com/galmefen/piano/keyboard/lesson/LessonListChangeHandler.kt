/*
 * Reacts to each emission of a lesson list by finding the fragment's lesson by uid, wrapping it in
 * a LessonState and filling the LessonFragment's views from it. The first time a given list view
 * is seen, it gets a layout manager, bounce over-scroll and a scroll listener. The list adapter is
 * created on the first pass, and on later passes it is updated by diffing the old and new task
 * lists. A top navigation bar is added as a child fragment once.
 */
package com.galmefen.piano.keyboard.lesson

import androidx.recyclerview.widget.DiffUtil
import bounce.BounceEffectDecorator
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.common.topnavbar.TopNavBarFragment
import java.util.Locale
import layout.SmoothScrollerLayoutManager
import app.lesson.ui.LessonScrollListener
import app.lesson.ui.LessonState
import app.lesson.ui.TaskDiffCallback
import logging.AppLogger
import overscroll.RecyclerViewScrollAdapter
import app.core.DisplayUtils
import app.home.drawer.MultiTypeAdapter

/**
 * Acts as a plain function of a list, so it can be handed over wherever a list callback is
 * expected; the list contents are never read and serve only as a trigger.
 */
class LessonListChangeHandler(private val fragment: LessonFragment) : (List<*>) -> Unit {
    override fun invoke(lessons: List<*>) {
        val logger = AppLogger.logger
        logger.tag("LessonFragment")
        logger.d("onChanged")
        val lessonUid = fragment.lessonUid
        val root = fragment.binding.root
        // With no lesson uid the handler returns at once, and an unknown uid skips everything
        // below, so the views keep whatever they last showed.
        val lesson = fragment.lessonsViewModel.courseManager.findLessonByUid(lessonUid ?: return)
        if (lesson != null) {
            val viewModel = LessonState(lesson)
            fragment.vc = viewModel
            // List setup runs only when the list view is new, so the layout manager, bounce effect
            // and scroll listener are attached once per view.
            if (fragment.recyclerView !== fragment.binding.recyclerView) {
                fragment.recyclerView = fragment.binding.recyclerView
                val layoutManager = SmoothScrollerLayoutManager()
                fragment.layoutManager = layoutManager
                fragment.recyclerView?.layoutManager = layoutManager
                // Attach the bounce over-scroll effect to the list
                val scrollAdapter = RecyclerViewScrollAdapter(fragment.recyclerView)
                BounceEffectDecorator(scrollAdapter, 0)
                fragment.recyclerView?.addOnScrollListener(LessonScrollListener(fragment, viewModel, root))
            }
            val context1 = fragment.context
            // Half the screen height, or 0 when the fragment has no context.
            val sy = if (context1 != null) DisplayUtils.getScreenSize(context1).y / 2 else 0
            val iconSize = fragment.resources.getDimensionPixelSize(2131165821)
            val lineThickness = fragment.resources.getDimensionPixelSize(2131165769)
            // The top padding is the half screen height minus half of iconSize plus lineThickness;
            // for example 1920 px tall, iconSize 48 and lineThickness 4 give stub 26 and a top
            // padding of 934.
            val stub = (iconSize + lineThickness) / 2
            fragment.recyclerView?.setPadding(fragment.resources.getDimensionPixelSize(2131165720), sy - stub, 0, 0)
            val vc = fragment.vc
            val lessonBinding1 = fragment.binding
            val newLesson = vc.lesson
            lessonBinding1.numberView.text = newLesson.number.toString()
            // Locale.ROOT keeps the uppercasing the same whatever the device language is.
            val labelText = fragment.getString(2131951977).uppercase(Locale.ROOT) + " " + newLesson.number
            lessonBinding1.labelView.text = labelText
            lessonBinding1.titleView.text = newLesson.title
            lessonBinding1.subtitleView.text = newLesson.subtitle
            // A missing adapter marks the first pass, so a new adapter is built and given the
            // whole state; later passes keep the same adapter.
            if (fragment.recyclerView?.adapter == null) {
                logger.tag("LessonFragment")
                logger.d("Setup lesson info adapter")
                val adapter = MultiTypeAdapter(1)
                fragment.adapter = adapter
                adapter.listener = fragment::onTaskClicked
                fragment.recyclerView?.adapter = fragment.adapter
                fragment.adapter.source = vc
            } else {
                logger.tag("LessonFragment")
                logger.d("Updating lesson info adapter")
                val adapter = fragment.adapter
                // Diff the tasks currently shown against the new lesson's tasks
                val taskDiffCallback = TaskDiffCallback((adapter.source as LessonState).lesson.tasks, newLesson.tasks)
                val difference = DiffUtil.calculateDiff(taskDiffCallback)
                difference.dispatchUpdatesTo(adapter)
                adapter.source = vc
            }
            val fragments = fragment.childFragmentManager.fragments
            val navBars = fragments.filterIsInstance<TopNavBarFragment>()
            // The bar is added only when no TopNavBarFragment child exists, so repeated emissions
            // do not stack bars.
            if (navBars.isEmpty()) {
                val lessonLabel = fragment.getString(2131951977)
                val topBarLabel = StringBuilder().append(lessonLabel + " ")
                        .append(fragment.vc.number).append(" - ").append(fragment.vc.title).toString()
                val topBarFragment = TopNavBarFragment()
                topBarFragment.backListener = fragment
                // The label is applied through the callback when the bar reports its view created,
                // not right after construction.
                topBarFragment.viewCreatedCallback = {
                    topBarFragment.setLabel(topBarLabel)
                }
                fragment.topBarFrag = topBarFragment

                val transaction = fragment.childFragmentManager.beginTransaction()
                transaction.add(R.id.top_container, fragment.topBarFrag)
                transaction.commit()
            }
        }
    }
}
