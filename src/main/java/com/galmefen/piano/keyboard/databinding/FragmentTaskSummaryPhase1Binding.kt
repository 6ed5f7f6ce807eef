/*
 * Wraps the first summary phase's layout. bind casts the given view to ConstraintLayout and passes
 * that same view as both the private root and fragmentTaskSummaryRoot. It then finds the remark
 * texts, the three stars, the Lottie view and the list by id. The public constructor also allows
 * building the binding from views already found.
 */
package com.galmefen.piano.keyboard.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.airbnb.lottie.LottieAnimationView
import com.galmefen.piano.keyboard.R

/**
 * The views of fragment_task_summary_phase1: the remark texts, the three stars, the Lottie
 * result animation and the lesson's task list (shown in the second phase).
 */
class FragmentTaskSummaryPhase1Binding(
    private val rootView: ConstraintLayout,
    @JvmField val fragmentTaskSummaryRoot: ConstraintLayout,
    @JvmField val fragmentTSummaryRemarkTitle: TextView,
    @JvmField val fragmentTSummaryRemarkSubtitle: TextView,
    @JvmField val fragmentTSummaryRemarkText: TextView,
    @JvmField val taskSummaryStarLeft: ImageView,
    @JvmField val taskSummaryStarMiddle: ImageView,
    @JvmField val taskSummaryStarRight: ImageView,
    @JvmField val fragmentTaskSummaryLottieView: LottieAnimationView,
    @JvmField val fragmentTaskSummaryRecyclerview: RecyclerView,
) : ViewBinding {

    /**
     * Returns the same instance that fragmentTaskSummaryRoot holds, typed as ConstraintLayout so
     * callers need no cast.
     */
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        /**
         * The root must be a ConstraintLayout, or the cast throws ClassCastException. Because the
         * root doubles as fragmentTaskSummaryRoot, no separate id is looked up for it.
         */
        @JvmStatic
        fun bind(view: View): FragmentTaskSummaryPhase1Binding = FragmentTaskSummaryPhase1Binding(
            view as ConstraintLayout,
            view,
            view.findViewById(R.id.fragment_t_summary_remark_title),
            view.findViewById(R.id.fragment_t_summary_remark_subtitle),
            view.findViewById(R.id.fragment_t_summary_remark_text),
            view.findViewById(R.id.task_summary_star_left),
            view.findViewById(R.id.task_summary_star_middle),
            view.findViewById(R.id.task_summary_star_right),
            view.findViewById(R.id.fragment_task_summary_lottie_view),
            view.findViewById(R.id.fragment_task_summary_recyclerview),
        )
    }
}
