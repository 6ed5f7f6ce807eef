package app.hint

import com.galmefen.piano.keyboard.PAApp

import android.os.Handler
import logging.AppLogger
import app.staff.PracticePresenter
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.settings.InputSelectionActivityVC.InputSourceType
import com.galmefen.piano.keyboard.staff.NoteStyle
import com.galmefen.piano.keyboard.tasks.staff.StaffTaskFragment
import java.util.Timer

/**
 * Schedules the hint timer for a staff task and, when a [PracticePresenter] is
 * attached, posts a delayed hint refresh on the presenter's handler.
 */
class HintTimerController(
    var gamificationDelegate: StaffTaskFragment?,

    val chordCount: Int,
) {
    val handler: Handler = Handler()
    val settings: GlobalSettings
    val userDefaults: UserDefaults

    var hintTimer: Timer? = null
    var hintIndex: Int = 0
    var practicePresenter: PracticePresenter? = null
    var hintsEnabled: Boolean = true

    init {
        val component = PAApp.component
        settings = component.settingsProvider.get() as GlobalSettings
        userDefaults = component.userDefaultsProvider.get() as UserDefaults
    }

    /**
     * Cancel a running hint timer. Safe to call when nothing is scheduled.
     */
    fun stopHintTimers() {
        // The field is not cleared afterwards, so it still refers to the cancelled timer until the
        // next start replaces it. A null field is skipped.
        listOf(hintTimer).forEach { timer ->
            timer?.cancel()
            timer?.purge()
        }
    }

    /**
     * Restarts the hint timer and, if a presenter is attached, schedules its
     * hint refresh.
     */
    fun startHintTimers() {
        AppLogger.logger.log("static: start game timers")

        // Avoid a stale timer from a previous call.
        stopHintTimers()

        // A cancelled Timer cannot take new tasks, so every start creates a fresh one with its own
        // thread named "hintTimer".
        hintTimer = Timer("hintTimer").apply {
            schedule(
                HintTimerTask(this@HintTimerController, 0),
                hintTime(),
            )
        }

        // Post the hint refresh on the presenter's own handler.
        val screen = this.practicePresenter ?: return
        // The refresh runs on the presenter's handler, separately from the hint timer, and is
        // delayed by highlightDelay.
        screen.handler.postDelayed({ screen.refreshHint() }, highlightDelay(screen))
    }

    /**
     * Hint delay in ms: the beginner hint time when the current note style is at
     * most the beginner maximum, the regular hint time otherwise.
     */
    private fun hintTime(): Long {
        var noteStyleValue = 0
        // With no fragment the style value stays 0. With no current event the bubble-letter style
        // is used.
        val fragment = this.gamificationDelegate
        if (fragment != null) {
            val noteStyle = fragment.staffTaskVC.currentEvent?.noteStyle ?: NoteStyle.BUBBLE_LETTER_NOTE
            noteStyleValue = noteStyle.value
        }

        // The bound is inclusive: a style equal to the beginner maximum gets the beginner hint
        // time.
        return if (noteStyleValue <= settings.xmlBeginnerMaxNoteStyle) {
            settings.xmlBeginnerHintTime
        } else {
            settings.xmlHintTime
        }
    }

    /**
     * 300 ms in acoustic input mode when the highlighted chord has the same notes
     * as the current one, otherwise no delay.
     */
    private fun highlightDelay(screen: PracticePresenter): Long {
        // The && chain short-circuits, so a highlightIndex of -1 is never used to index
        // practiceChords.
        val activeHighlight =
            screen.userDefaults.inputSourceType == InputSourceType.ACOUSTIC &&
                screen.highlightIndex != -1 &&
                screen.practiceChords[screen.highlightIndex].notes ==
                screen.practiceChords[screen.currentIndex].notes

        return if (activeHighlight) 300L else 0L
    }
}
