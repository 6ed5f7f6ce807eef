/*
 * Builds FragmentPopQuizBinding from an inflated quiz layout. Each required child is looked up by
 * ID in a fixed order, and the first one missing stops the build with a NullPointerException.
 * missingId always holds the ID being checked, so the error names the view that failed. guideline,
 * questionTextView, button and guideline2 are only checked for presence; they are not passed into
 * the binding.
 */
package com.galmefen.piano.keyboard.tasks.quiz

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline

import com.galmefen.piano.keyboard.R

import app.core.DisplayUtils
import databinding.FragmentPopQuizBinding

/**
 * QuizFragment passes this object to its viewBinding delegate as the factory.
 */
internal object QuizBindingFactory : Function1<View, FragmentPopQuizBinding> {
    override fun invoke(view: View): FragmentPopQuizBinding {
        // missingId is set before each lookup. If card1 is absent, for example, the nesting falls
        // through with missingId = R.id.card1.
        var missingId = R.id.guideline
        val guideline = DisplayUtils.findChildViewById<Guideline>(view, missingId)
        if (guideline != null) {
            missingId = R.id.questionTextView
            val textView = DisplayUtils.findChildViewById<TextView>(view, missingId)
            if (textView != null) {
                missingId = R.id.answerButton1
                val answerButton1 = DisplayUtils.findChildViewById<QuizButton>(view, missingId)
                if (answerButton1 != null) {
                    missingId = R.id.answerButton2
                    val answerButton2 = DisplayUtils.findChildViewById<QuizButton>(view, missingId)
                    if (answerButton2 != null) {
                        missingId = R.id.backgroundImageView
                        val backgroundImageView = DisplayUtils.findChildViewById<ImageView>(view, missingId)
                        if (backgroundImageView != null) {
                            missingId = R.id.button
                            if (DisplayUtils.findChildViewById<ImageView>(view, missingId) != null) {
                                missingId = R.id.card1
                                val card1 = DisplayUtils.findChildViewById<TextView>(view, missingId)
                                if (card1 != null) {
                                    missingId = R.id.card2
                                    val card2 = DisplayUtils.findChildViewById<TextView>(view, missingId)
                                    if (card2 != null) {
                                        missingId = R.id.guideline2
                                        if (DisplayUtils.findChildViewById<Guideline>(view, missingId) != null) {
                                            // The root must be a ConstraintLayout; any other root
                                            // type throws ClassCastException here.
                                            return FragmentPopQuizBinding(view as ConstraintLayout, answerButton1, answerButton2, backgroundImageView, card1, card2)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName gives the package:type/entry form of the failed ID.
        throw NullPointerException(StringBuilder().apply {
            append("Missing required view with ID: ")
            append(view.resources.getResourceName(missingId))
        }.toString())
    }
}
