/*
 * Base for login fragments. It adjusts one view's position on compact displays and swaps between a
 * title state and a submit state with animation. isCompact is computed in onAttach, so
 * applyLayoutBias reads the right value only after attachment. The two companion functions mirror
 * each other: whatever one slides in and fades out, the other slides out and fades in. Both
 * animate through beginDelayedTransition before changing visibility.
 */
package com.galmefen.piano.keyboard.login

import androidx.constraintlayout.widget.ConstraintSet
import app.core.DisplayUtils
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.ViewUtils
import com.galmefen.piano.keyboard.common.PABaseFragment
import androidx.transition.Fade
import androidx.transition.Slide
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet

abstract class BaseLoginFragment(@LayoutRes layoutRes:Int) : PABaseFragment(layoutRes) {

	var isCompact = false

	override fun onAttach(context:Context) {
		super.onAttach(context)
		isCompact = DisplayUtils.isCompact(context)
	}

	/**
	 * Non-compact: vertical bias 0.517 and horizontal bias 0.93. Compact: horizontal bias 0.7; the
	 * 0.307 vertical bias is replaced by 0.4 once the view is pinned to the parent's top and
	 * bottom.
	 */
	protected fun applyLayoutBias(root:ConstraintLayout,
												targetViewId:Int) {
		ConstraintSet().let {
			// Cloning copies the root's current constraints, so views other than the target keep
			// theirs.
			it.clone(root)
			val bias = if (isCompact) 0.307f else 0.517f
			it.getConstraint(targetViewId).layout.verticalBias = bias

			val iconBias = if (isCompact) 0.7f else 0.93f
			it.getConstraint(targetViewId).layout.horizontalBias = iconBias

			if (isCompact) {
				// Attach top and bottom to the parent
				it.connect(targetViewId, 3, 0, 3)
				it.connect(targetViewId, 4, 0, 4)
				it.getConstraint(targetViewId).layout.verticalBias = 0.4f
			}
			// Nothing reaches the layout until applyTo runs.
			it.applyTo(root)
		}
	}

	companion object {
		/**
		 * Mode 1 (MODE_IN) slides the title, and submitView when given, in from the top. Mode 2
		 * (MODE_OUT) fades the submit button out. Both take 300 ms and run together.
		 */
		fun showTitleState(@NonNull submitBtnView:View,
								 @NonNull titleView:TextView,
								 @Nullable submitView:View?,
								 @NonNull rootView:ConstraintLayout) {
			val titleId = titleView.id
			val btnSubmissionId = submitBtnView.id
			val submissionId = submitView?.id

			val switchTransition: TransitionSet = TransitionSet()

			val slide = Slide()
			slide.setMode(1)
			slide.duration = 300L
			slide.setSlideEdge(Gravity.TOP)
			slide.addTarget(titleId)
			submissionId?.let { slide.addTarget(it) }
			switchTransition.addTransition(slide)

			val fade = Fade()
			fade.setMode(2)
			fade.duration = 300L
			fade.addTarget(btnSubmissionId)
			switchTransition.addTransition(fade)

			switchTransition.setOrdering(0)
			// This must precede the visibility changes below, otherwise they happen instantly
			// without animation.
			TransitionManager.beginDelayedTransition(rootView, switchTransition)

			ViewUtils.setVisibleOrGone(submitBtnView, false)

			ViewUtils.setVisibleOrGone(titleView, true)
			submitView?.let {ViewUtils.setVisibleOrGone(it, true)};
		}

		/**
		 * The reverse of showTitleState: title and submitView slide out toward the top while the
		 * submit button fades in, each over 300 ms.
		 */
		fun showSubmitState(@NonNull submitBtnView:View,
								  @NonNull titleView:TextView,
								  @Nullable submitView:View?,
								  @NonNull rootView:ConstraintLayout) {
			val titleId = titleView.id
			val btnSubmissionId = submitBtnView.id
			val submissionId = submitView?.id

			val switchTransition: TransitionSet = TransitionSet()

			val slide = Slide()
			slide.setMode(2)
			slide.setSlideEdge(Gravity.TOP)
			slide.duration = 300L
			slide.addTarget(titleId)
			submissionId?.let { slide.addTarget(it) }
			switchTransition.addTransition(slide)

			val fade = Fade()
			fade.setMode(1)
			fade.duration = 300L
			fade.addTarget(btnSubmissionId)
			switchTransition.addTransition(fade)

			switchTransition.setOrdering(0)
			TransitionManager.beginDelayedTransition(rootView, switchTransition)

			ViewUtils.setVisibleOrGone(submitBtnView, true)

			ViewUtils.setVisibleOrGone(titleView, false)
			submitView?.let {ViewUtils.setVisibleOrGone(it, false)};
		}
	}
}
