/*
 * Click handler that forwards a click to the quiz fragment as a choice between two options, chosen
 * by the index fixed at construction.
 */
package quiz;

import android.view.View;

import com.galmefen.piano.keyboard.tasks.quiz.QuizFragment;

public final class QuizClickListener implements View.OnClickListener {

    public final QuizFragment fragment;

    public final int index;

    public QuizClickListener(QuizFragment quizFragment, int index) {
        this.index = index;
        this.fragment = quizFragment;
    }

    @Override
    public final void onClick(View view) {
        // An index of 0 selects option 0. Any other index, for example 3, selects option 1.
        switch (this.index) {
            case 0:
                this.fragment.onOptionSelected(0);
                break;
            default:
                this.fragment.onOptionSelected(1);
                break;
        }
    }
}
