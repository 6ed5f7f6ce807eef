/*
 * Shows a two-answer trivia question over an optional blurred background and gives feedback on the
 * answer. onViewCreated fills the question and both answer buttons from the TriviaEvent held in
 * vc.b, and gives each button a QuizClickListener with its index. onOptionSelected turns off both
 * buttons, compares the index with correctIndex, and then calls showCorrectAnswer or
 * showWrongAnswer. Each of these restyles the buttons, plays a sound and posts QuizFinishTask 2
 * seconds later. vc must be assigned before the view is created, and the hosting context must
 * implement QuizInteractionListener.
 */
package com.galmefen.piano.keyboard.tasks.quiz

import app.core.DisplayUtils
import databinding.FragmentPopQuizBinding
import logging.AppLogger

import androidx.core.content.ContextCompat as ColorUtils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.android.exoplayer2.P_2
import com.galmefen.piano.keyboard.R
import app.audio.SoundEffectPlayer
import com.galmefen.piano.keyboard.common.PABaseFragment
import com.galmefen.piano.keyboard.course.model.events.TriviaEvent

import quiz.QuizClickListener
import quiz.QuizFinishTask
import quiz.QuizInteractionListener

class QuizFragment : PABaseFragment(R.layout.fragment_pop_quiz) {

    /**
     * Set in onAttach and cleared in onDetach, so it is null while the fragment is detached.
     */
    var listener: QuizInteractionListener? = null
    /**
     * Reading vc before it is assigned throws UninitializedPropertyAccessException; every use
     * casts vc.b to TriviaEvent.
     */
    lateinit var vc: P_2
    var backgroundBitmap: Bitmap? = null
    /**
     * Built by QuizBindingFactory, which throws if a required child view is missing.
     */
    val binding: FragmentPopQuizBinding by app.util.FragmentViewUtils.viewBinding(this, QuizBindingFactory)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a context without QuizInteractionListener fails at once with a
        // RuntimeException.
        listener = if (context is QuizInteractionListener) {
            context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.run {
            // Without a bitmap the layout's own background image stays in place.
            backgroundBitmap?.let { backgroundImageView.setImageBitmap(DisplayUtils.blurBitmap(backgroundImageView.context, it, 0.08f)) }

            questionTextView.text = (vc.b as TriviaEvent).question.localizedText ?: ""

            // getOrNull with the empty-string fallback gives a blank label when there are fewer
            // than two answers, without throwing.
            val firstAnswer = (vc.b as TriviaEvent).answers.getOrNull(0)?.localizedText ?: ""
            answerButton1.setQuizButtonText(firstAnswer)
            answerButton1.setQuizButtonCircleText("1")
            // This index is what onOptionSelected compares with correctIndex.
            answerButton1.setOnClickListener(QuizClickListener(this@QuizFragment, 0))

            val secondAnswer = (vc.b as TriviaEvent).answers.getOrNull(1)?.localizedText ?: ""
            answerButton2.setQuizButtonText(secondAnswer)
            answerButton2.setQuizButtonCircleText("2")
            answerButton2.setOnClickListener(QuizClickListener(this@QuizFragment, 1))
        }
    }

    /**
     * Fills the chosen button white, swaps its circle for the first icon with black text, and dims
     * the other button to 0.5.
     */
    fun showCorrectAnswer(correctButton: QuizButton, inactiveButton: QuizButton) {
        AppLogger.debug(" ")
        binding.questionTextView.alpha = 0.5f
        binding.card1.visibility = View.GONE
        val style = correctButton.extra
        style.soundEffectPlayer.play(SoundEffectPlayer.Sound.CORRECT)
        correctButton.run {
            shape.setColor(Color.WHITE)
            stateIconImageView.circleView.visibility = View.INVISIBLE
            (stateIconImageView.view as ImageView).visibility = View.VISIBLE
            (stateIconImageView.extra as TextView).setTextColor(Color.BLACK)
            (stateIconImageView.view as ImageView).setImageResource(style.firstIconId)
        }
        inactiveButton.alpha = 0.5f
        // The no-argument Handler posts to the current thread's looper; the 2000 ms delay keeps
        // the feedback visible before QuizFinishTask runs.
        Handler().postDelayed(QuizFinishTask(this), 2000L)
    }

    fun showWrongAnswer(wrongButton: QuizButton, inactiveButton: QuizButton) {
        AppLogger.debug(" ")
        binding.questionTextView.alpha = 0.5f
        binding.card1.visibility = View.GONE
        val style = wrongButton.extra
        style.soundEffectPlayer.play(SoundEffectPlayer.Sound.WRONG)
        wrongButton.run {
            shape.setColor(Color.WHITE)
            stateIconImageView.circleView.visibility = View.INVISIBLE
            (stateIconImageView.view as ImageView).visibility = View.VISIBLE
            (stateIconImageView.extra as TextView).setTextColor(Color.BLACK)
            (stateIconImageView.view as ImageView).setImageResource(style.secondIconId)
        }
        // Outlines the button at the other index in mint_green using the default border width.
        inactiveButton.run {
            inactiveButton.shape.setStroke(inactiveButton.resources.getDimension(R.dimen.default_border_width).toInt(), ColorUtils.getColor(inactiveButton.context, R.color.mint_green))
        }
        Handler().postDelayed(QuizFinishTask(this), 2000L)
    }

    fun onOptionSelected(index: Int) {
        // Clearing both listeners first stops a second tap from running the feedback again.
        binding.answerButton1.setOnClickListener(null as? View.OnClickListener)
        binding.answerButton2.setOnClickListener(null as? View.OnClickListener)
        // With correctIndex 1, tapping index 1 calls showCorrectAnswer(button 1, button 0);
        // tapping 0 calls showWrongAnswer(button 0, button 1).
        if ((vc.b as TriviaEvent).correctIndex == index) {
            if (index == 0) showCorrectAnswer(getAnswerButton(0), getAnswerButton(1)) else showCorrectAnswer(getAnswerButton(1), getAnswerButton(0))
        } else {
            if (index == 0) showWrongAnswer(getAnswerButton(0), getAnswerButton(1)) else showWrongAnswer(getAnswerButton(1), getAnswerButton(0))
        }
    }

    /**
     * Looks the buttons up on the root by ID. Any index other than 0 returns the second button,
     * and !! throws if that view is absent.
     */
    fun getAnswerButton(index: Int): QuizButton {
        val firstButton = binding.root.findViewById<QuizButton>(R.id.answerButton1)
        val secondButton = binding.root.findViewById<QuizButton>(R.id.answerButton2)
        if (index == 0) {
            return firstButton!!
        }
        return secondButton!!
    }
}
