package app.hint

import hints.HintTimerListener
import java.util.TimerTask

/**
 * Fires a staff task's hint: kind 0 for the static-event hints of a [HintTimerController], kind 1
 * for the stop-on-missing-key timer ([NoteStopHintTimer]); the listener hints the chord due.
 */
class HintTimerTask(private val target: Any, private val kind: Int) : TimerTask() {
    override fun run() {
        val listener = when (kind) {
            0 -> (target as HintTimerController).gamificationDelegate
            else -> (target as NoteStopHintTimer).b as HintTimerListener?
        }
        listener?.onHintTimerElapsed()
    }
}
