package quiz

import com.galmefen.piano.keyboard.tasks.player.TaskPlayerActivity
import com.galmefen.piano.keyboard.tasks.player.TaskPlayerUiAction
import com.galmefen.piano.keyboard.tasks.quiz.QuizFragment
import utils.FragmentUtils

/**
 * Ends the pop quiz once the answer's feedback has shown: the quiz leaves, the player's controls
 * come back and the task plays on past the quiz's pause. Nothing happens once the quiz is detached.
 */
class QuizFinishTask(val fragment: QuizFragment) : Runnable {
    override fun run() {
        val activity = fragment.listener as? TaskPlayerActivity ?: return
        FragmentUtils.removeFragment(activity, fragment)
        activity.runOnUiThread(TaskPlayerUiAction(activity, true, 0))
        activity.resumePlayer()
    }
}
