/*
 * Shows a lesson's summary screen inside the task player. onCreate takes the view-model factory
 * from the app component, reads the lesson id from the "arglidi" argument and sets the enter
 * transition. onViewCreated then starts observing lesson data. Back navigation leaves for home
 * only when the host is a TaskPlayerActivity.
 */
package com.galmefen.piano.keyboard.lessons.summary

import com.galmefen.piano.keyboard.PAApp

import reporting.BiReportResult
import app.common.CallbackDispatcher
import H4.FragmentLessonSummaryPhase1Binding
import app.factory.MapBackedFactory
import javax.inject.Provider
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.FragmentViewUtils
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.common.CourseObserverBaseFragment
import com.galmefen.piano.keyboard.tasks.player.TaskPlayerActivity
import androidx.transition.Fade
import androidx.transition.Slide
import androidx.transition.TransitionSet

class LessonSummaryFragment : CourseObserverBaseFragment(2131558481),
	 BiReportResult {

	val binding by FragmentViewUtils.viewBinding(this, FragmentLessonSummaryPhase1Binding::bind)

	var lessonId:String? = null

	lateinit var vc: LessonSummaryState

	lateinit var rootView:ConstraintLayout
	val handler = Handler()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// The factory is fetched on every onCreate. The cast throws if the provider returns
		// anything other than a MapBackedFactory.
		viewModelFactory = (PAApp.component.lessonViewModelFactoryProvider as Provider<*>)
			.get() as MapBackedFactory
		if (arguments != null) {
			// lessonId stays null when there are no arguments or the key is absent.
			lessonId = arguments?.getString("arglidi")
		}
		enterTransition = createEnterTransition()
	}

	override fun onViewCreated(view:View, savedInstanceState:Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		observeLessonsData(true, CallbackDispatcher(this, 4)::invoke)
	}

	override fun navigateBack() {
		(activity as? TaskPlayerActivity)?.exitToHome()
	}

	override fun onReady() {
	}

	/**
	 * Ordering 0 runs the fade and the slide together on content_holder. The slide ends at 200 ms
	 * and the fade at 500 ms, so the whole entrance lasts 500 ms.
	 */
	fun createEnterTransition(): TransitionSet = TransitionSet().apply {
		val fade = Fade()
		fade.setMode(1)
		fade.duration = 500L
		fade.addTarget(R.id.content_holder)

		val slide = Slide()
		slide.setMode(1)
		slide.setSlideEdge(Gravity.BOTTOM)
		slide.duration = 200L
		slide.addTarget(R.id.content_holder)

		setOrdering(0)
		addTransition(fade)
		addTransition(slide)
	}

	companion object
}
