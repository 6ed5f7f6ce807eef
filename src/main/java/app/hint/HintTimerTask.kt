package app.hint

import com.callavex.bi.BiReportManager
import java.util.TimerTask

/**
 * The timer tasks of the app, by kind: 2 sends the BI report when its interval is up. (Kinds 0
 * and 1, the hint timers of HintTimerController and StaffTaskFragment, belong with those files.)
 */
class HintTimerTask(private val target: Any, private val kind: Int) : TimerTask() {
    override fun run() {
        when (kind) {
            2 -> (target as BiReportManager).sendReport()
        }
    }
}
