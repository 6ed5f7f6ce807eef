package app.hint

import com.callavex.bi.BiReportManager
import hints.HintTimerListener
import java.util.TimerTask

/**
 * The timer tasks of the app, by kind: 0 fires the static-event hints of a [HintTimerController],
 * 1 the stop-on-missing-key timer ([NoteStopHintTimer]) — the listener hints the chord due — and
 * 2 sends the BI report when its interval is up.
 */
class HintTimerTask(private val target: Any, private val kind: Int) : TimerTask() {
    override fun run() {
        if (kind == 2) {
            (target as BiReportManager).sendReport()
            return
        }
        val listener = when (kind) {
            0 -> (target as HintTimerController).gamificationDelegate
            else -> (target as NoteStopHintTimer).b as HintTimerListener?
        }
        listener?.onHintTimerElapsed()
    }
}
