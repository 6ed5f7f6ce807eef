package databinding

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.tasks.quiz.QuizButton

/**
 * The views of fragment_pop_quiz (built by QuizBindingFactory): the two answers, the blurred
 * background, the question's card and the hint card.
 */
class FragmentPopQuizBinding(
    private val rootView: ConstraintLayout,
    @JvmField val answerButton1: QuizButton,
    @JvmField val answerButton2: QuizButton,
    @JvmField val backgroundImageView: ImageView,
    @JvmField val card1: TextView,
    @JvmField val card2: TextView,
) : ViewBinding {

    /** The question, on its card. */
    val questionTextView: TextView = rootView.findViewById(R.id.questionTextView)

    override fun getRoot(): ConstraintLayout = rootView
}
