/*
 * Shows one onboarding question as a title, a body and a horizontal list of answer texts, and
 * reports the position of the tapped answer to the host activity. newInstance stores the question
 * under "param_question" and onCreate reads it back into a presenter. onViewCreated renders from
 * that presenter, so it depends on onCreate having set it.
 */
package com.galmefen.piano.keyboard.boarding.question

import app.home.drawer.MultiTypeAdapter
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import carousel.SpacingDecoration
import app.util.FragmentViewUtils
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.boarding.model.OnBoardingModel
import com.galmefen.piano.keyboard.common.PABaseFragment
import com.galmefen.piano.keyboard.databinding.FragmentOnBoardingQuestionBinding
import logging.AppLogger
import onboarding.OnBoardingQuestionListener
import onboarding.OnBoardingQuestionPresenter

class OnBoardingQuestionFragment : PABaseFragment(R.layout.fragment_on_boarding_question) {

    companion object {
        @JvmStatic
        fun newInstance(question: OnBoardingModel.Question): OnBoardingQuestionFragment {
            return OnBoardingQuestionFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("param_question", question)
                }
            }
        }
    }

    var presenter: OnBoardingQuestionPresenter? = null
    var listener: OnBoardingQuestionListener? = null

    private val binding by FragmentViewUtils.viewBinding(this, FragmentOnBoardingQuestionBinding::bind)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that doesn't implement the listener fails at attach, with a message naming the
        // host and the interface.
        listener = try {
            context as OnBoardingQuestionListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement ${OnBoardingQuestionListener::class.simpleName} $e")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val question = it.getSerializable("param_question")
            // A missing key or an object of another type lands here: the fragment pops the back
            // stack and presenter stays null. Null arguments skip the block and also leave it
            // null.
            if (question !is OnBoardingModel.Question) {
                AppLogger.d("failed to initiate fragment, missing argument param_question")
                activity?.supportFragmentManager?.popBackStack()
                return
            }
            presenter = OnBoardingQuestionPresenter(question)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding
        val presenter = presenter ?: return
        val question = presenter.question
        // Null answers and answers without text are dropped, so a click's position indexes this
        // filtered list. With no answers list, one error text is the only item.
        val strings = question.answers?.mapNotNull {
            it?.text
        } ?: listOf(getString(R.string.error_occurred_general))

        binding.title.text = question.titleText ?: ""
        binding.body.text = question.bodyText ?: ""
        binding.recycler.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        binding.recycler.adapter = MultiTypeAdapter(strings) { position: Int ->
            listener?.onAnswerSelected(position)
        }
        val spacingBBasicUserGuidanceOnboardingSkipButtonPaddingTop =
            binding.recycler.resources.getDimension(R.dimen.spacing_b)
        val spacingDecoration =
            SpacingDecoration(spacingBBasicUserGuidanceOnboardingSkipButtonPaddingTop.toInt())
        binding.recycler.addItemDecoration(spacingDecoration)
    }
}
