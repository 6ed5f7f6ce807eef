package reveal

import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.TransitionManager
import com.galmefen.piano.keyboard.lessons.summary.LessonSummaryFragment

/**
 * Kind 0: reveals one topic row of the lesson summary, the row with id [index] in [container]:
 * its texts take the shown state of [shown] through a transition. A detached fragment shows
 * nothing.
 */
class RowRevealRunnable(
    private val fragment: LessonSummaryFragment,
    private val container: LinearLayout,
    private val index: Int,
    private val shown: ConstraintSet,
    private val kind: Int,
) : Runnable {

    override fun run() {
        if (!fragment.isAdded) return
        val row = container.findViewById<ConstraintLayout>(index)
        TransitionManager.beginDelayedTransition(row)
        shown.applyTo(row)
    }
}
