package app.hint

import java.util.Timer

/**
 * The hint timer of a stop-on-missing-key staff task: [d] the running Timer, [b] its
 * HintTimerListener, [c] the GlobalSettings the hint time comes from; [M] cancels the timer.
 * The staff task builds it as kind 2.
 */
class NoteStopHintTimer(val kind: Int) {
    @JvmField var d: Timer? = null
    @JvmField var b: Any? = null
    @JvmField var c: Any? = null

    fun M() {
        d?.cancel()
        d = null
    }
}
