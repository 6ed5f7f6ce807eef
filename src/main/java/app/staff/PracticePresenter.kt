package app.staff

import android.app.Activity
import android.os.Handler
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.audio.NotesListener
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.course.model.Task
import com.galmefen.piano.keyboard.settings.InputSelectionActivityVC.InputSourceType
import com.galmefen.piano.keyboard.staff.ChordState
import com.galmefen.piano.keyboard.staff.StaffLayout
import comparators.SongComparator
import logging.AppLogger
import playback.AlertSettingsWrapper
import speed.SpeedConfig
import speed.SpeedSource

/**
 * Connects note input to a ChordMatcher and keeps chord states, the current index and the
 * highlight for the staff.
 */
class PracticePresenter(
    private val view: StaffLayout,
    private var staffListener: StaffListener?,
    private val task: Task,
    private val parser: MusicXmlParser,
    private val listener: ChordListener,
    private val inputEnabled: Boolean
) : NotesListener, StaffListener {

    private val chords: List<NoteChord>
    private val chordCount: Int
    private val matcher: ChordMatcher
    private lateinit var settings: GlobalSettings
    private val speedConfig: SpeedConfig
    private val stopLatencyMs: Int
    private lateinit var userDefaults: UserDefaults
    private lateinit var speedProvider: AlertSettingsWrapper

    private var currentIndex = 0
    private var pausedAt = 0L
    private var elapsedMs = 0L
    private var lastResumeMs = 0L

    private var speedSource: SpeedSource? = null
    private var doubleStep = false
    private var paused = true
    private var highlightIndex = -1
    private val handler = Handler()
    private val pendingHints = LinkedHashMap<Int, NoteChord>()

    init {
        val component = PAApp.component

        val appComponent = PAApp.component
        settings = appComponent.settingsProvider.get()
        this.speedConfig = appComponent.speedConfigProvider.get()
        this.userDefaults = appComponent.userDefaultsProvider.get()
        this.speedProvider = appComponent.speedProvider()

        val chordList = ArrayList<NoteChord>()
        // The !! throws NullPointerException if a part has no chord list.
        chordList.addAll(this.parser.buildPart(0).chords!!)
        if (!this.parser.singleStaff) {
            chordList.addAll(this.parser.buildPart(1).chords!!)
        }

        // Rests are left out, so the count and every index refer to playable chords only.
        val nonRestChords = ArrayList<NoteChord>()
        for (chord in chordList) {
            if (!chord.rest) {
                nonRestChords.add(chord)
            }
        }

        // Both staves merge into one sequence; currentIndex and chordsAt index into this order.
        val sorted = nonRestChords.sortedWith(SongComparator(11))
        this.chords = sorted
        this.chordCount = sorted.size

        val earlyWindowSec = settings.noteEarlyTouchTimeWindow
        val lateWindowSec = settings.noteLateTouchTimeWindow
        val stopWindowSec = settings.noteStopTimeWindow
        val allowLate = userDefaults.shouldEnableDetection
        // Hits are postponed only for acoustic input.
        val allowPostpone = userDefaults.inputSourceType == InputSourceType.ACOUSTIC
        val expectingInput = task.stopOnMissingKeystroke

        // The matcher reports to staffListener, not to this presenter.
        matcher = ChordMatcher(
            chords = this.chords,
            listener = staffListener,
            earlyWindowSec = earlyWindowSec,
            lateWindowSec = lateWindowSec,
            stopWindowSec = stopWindowSec,
            allowLate = allowLate,
            postponeEnabled = allowPostpone,
            stopOnMissingKey = expectingInput,
            measureTiming = inputEnabled
        )

        settings.noteLateTouchTimeWindow
        // For stop-on-missing tasks, a 0.5 s stop window gives 500 ms; otherwise 0.
        val stopWindow = if (task.stopOnMissingKeystroke) {
            (settings.noteStopTimeWindow * 1000).toInt()
        } else {
            0
        }
        stopLatencyMs = stopWindow
    }

    fun getSettings(): GlobalSettings {
        return settings
    }

    // Returns the chord at the index, together with the next one when both share the same staff
    fun chordsAt(index: Int): Array<NoteChord>? {
        if (index >= 0 && index != chords.size) {
            val lastIndex = chords.lastIndex
            if (index <= lastIndex - 1) {
                val first = chords[index]
                val second = chords[index + 1]
                if (first.staff == second.staff) {
                    return arrayOf(first, second)
                }
                return arrayOf(first)
            }
            return arrayOf(chords[lastIndex])
        }
        return null
    }

    override fun onNoteTapped(chord: NoteChord) {
        AppLogger.instance.debug("hint chord: $chord")
        (view.context as Activity).runOnUiThread(ChordUpdateTask(view, chord, 3))
    }

    override fun onNoteAdded(chord: NoteChord) {
        // The state goes to the first chord equal to the reported one.
        val found = chords.firstOrNull { it == chord }
        if (found != null) {
            found.chordState = ChordState.DISABLED_HIT
        }
        val logger = AppLogger.instance
        logger.debug(chord.toString())
        logger.debug(chord.toString())
        (view.context as Activity).runOnUiThread(ChordUpdateTask(view, chord, 0))
    }

    override fun onNoteRemoved(chord: NoteChord) {
        AppLogger.instance.debug(chord.toString())
        val found = chords.firstOrNull { it == chord }
        if (found != null) {
            found.chordState = ChordState.MISS
        }
        AppLogger.instance.debug(chord.toString())
        (view.context as Activity).runOnUiThread(ChordUpdateTask(view, chord, 1))
    }

    override fun onNoteSkipped(chord: NoteChord) {
        val found = chords.firstOrNull { it == chord }
        if (found != null) {
            found.chordState = ChordState.DISABLED_MISS
        }
        val logger = AppLogger.instance
        logger.debug(chord.toString())
        logger.debug(chord.toString())
        (view.context as Activity).runOnUiThread(ChordUpdateTask(view, chord, 2))
    }

    fun pause() {
        // A second pause does nothing, so time is never counted twice.
        if (this.paused) {
            return
        }
        this.paused = true
        // Played time advances at the current playback speed
        val elapsed = (System.currentTimeMillis() - this.lastResumeMs).toFloat()
        // 2000 ms played at 50% speed adds 1000 ms.
        this.elapsedMs += (this.speedProvider.speedPercent() / 100.0f * elapsed).toLong()

        AppLogger.instance.debug(elapsedMs.toString())
    }

    /**
     * Marks the chord HIT or LATE_HIT and starts its fade; only with input enabled does it move
     * the current index.
     */
    override fun onSelectionChanged(chord: NoteChord, isLate: Boolean) {
        val logger = AppLogger.instance
        logger.debug("staffVC: onNotesHit $chord isLate: $isLate")

        val found = this.chords.firstOrNull { it == chord }
        if (found != null) {
            val state = if (isLate) ChordState.LATE_HIT else ChordState.HIT
            found.chordState = state
        }

        logger.debug(chord.toString())
        (this.view.context as Activity).runOnUiThread(ChordFadeTask(this.view, chord, isLate, this.inputEnabled))

        if (!this.inputEnabled) {
            return
        }
        this.pendingHints.remove(chord.tieCount)
        // While a hint keyed 1 remains, the index holds; the next hit without one jumps two, from
        // 4 to 6.
        if (!this.pendingHints.isEmpty() && this.pendingHints.containsKey(1)) {
            this.doubleStep = true
        } else {
            if (this.doubleStep) {
                this.doubleStep = false
                val nextIndex = this.currentIndex + 2
                this.currentIndex = nextIndex
                logger.debug("moveToNextChord - current index: $nextIndex")
            } else {
                this.currentIndex++
                val nextIndex = this.currentIndex
                logger.debug("moveToNextChord - current index: $nextIndex")
            }
        }
        // Highlighting turns off (-1) once past the last chord with no hints left.
        val nextHighlight = if (this.currentIndex >= this.chords.size && this.pendingHints.isEmpty()) {
            -1
        } else {
            this.currentIndex
        }
        this.highlightIndex = nextHighlight
    }

    override fun onIndexChanged(index: Int) {
    }

    override fun noteOn(noteNumber: Int) {
        // Note input goes straight to the matcher; noteOff is ignored there.
        matcher.noteOn(noteNumber)
    }

    override fun noteOff(noteNumber: Int) {
        matcher.noteOff(noteNumber)
    }
}
