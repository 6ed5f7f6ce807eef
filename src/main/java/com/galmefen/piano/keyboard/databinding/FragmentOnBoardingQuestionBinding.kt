/*
 * Wraps an inflated question step. bind takes the root as it is, with no cast, and finds the
 * title, the body and the answers' RecyclerView by id. The private constructor leaves bind as the
 * only factory.
 */
package com.galmefen.piano.keyboard.databinding

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.galmefen.piano.keyboard.R

/** The views of fragment_on_boarding_question: the question's title and body and its answers' row. */
class FragmentOnBoardingQuestionBinding private constructor(
    private val rootView: View,
    val title: TextView,
    val body: TextView,
    val recycler: RecyclerView
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): FragmentOnBoardingQuestionBinding = FragmentOnBoardingQuestionBinding(
            view,
            view.findViewById(R.id.question_title),
            view.findViewById(R.id.question_body),
            view.findViewById(R.id.question_answers)
        )
    }
}
