package hints

/** Hears when a staff task's hint timer runs out (the staff then hints the chord due). */
interface HintTimerListener {
    fun onHintTimerElapsed()
}
