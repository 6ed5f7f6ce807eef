package app.staff

import android.app.Activity
import android.os.Handler
import app.scoring.ScoringManager
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.audio.NotesListener
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.config.UserDefaults
import com.galmefen.piano.keyboard.course.model.Task
import com.galmefen.piano.keyboard.course.model.events.MusicEvent
import com.galmefen.piano.keyboard.settings.InputSelectionActivityVC.InputSourceType
import com.galmefen.piano.keyboard.staff.ChordState
import com.galmefen.piano.keyboard.staff.StaffLayout
import comparators.SongComparator
import logging.AppLogger
import scoring.ScoreEntry
import stafflogic.ChordBucket
import playback.AlertSettingsWrapper
import playback.AlertSettingsWrapper as SpeedConfig
import scoring.ScoreEntry as SpeedSource

/**
 * Connects note input to a ChordMatcher and keeps chord states, the current index and the
 * highlight for the staff.
 */
class PracticePresenter(
    private val view: StaffLayout,
    private var staffListener: StaffListener?,
    private val task: Task,
    val parser: MusicXmlParser,
    var listener: ChordListener?,
    private val inputEnabled: Boolean
) : NotesListener, StaffListener {

    val chords: List<NoteChord>
    val chordCount: Int
    val matcher: ChordMatcher
    private lateinit var settings: GlobalSettings
    private val speedConfig: SpeedConfig
    private val stopLatencyMs: Int
    lateinit var userDefaults: UserDefaults
    lateinit var speedProvider: AlertSettingsWrapper

    var currentIndex = 0
    private var pausedAt = 0L
    private var elapsedMs = 0L
    var lastResumeMs = 0L

    var speedSource: SpeedSource? = null
    private var doubleStep = false
    private var paused = true
    var highlightIndex = -1
    val handler = Handler()
    val pendingHints = LinkedHashMap<Int, NoteChord>()

    /** The staff being played, its host and the chords in play order under the names the task uses. */
    val staffView: StaffLayout get() = view
    val delegate: StaffListener? get() = staffListener
    val practiceChords: List<NoteChord> get() = chords
    /** Beats and seconds per beat of the score, for the scroll's end. */
    val staffMetrics: ParsedMeasure get() = parser.buildPart(0)

    /** The music event being played, set by [start]; its scoring policy weighs this phase's score. */
    lateinit var musicEvent: MusicEvent
    val scoringManager: ScoringManager = PAApp.component.scoringManagerProvider.get()
    /** This phase's score, added once every chord has been passed. */
    var score: ScoreEntry? = null

    /** The player's position (ms) when the event started, and the staff time (ms) it started at. */
    var startTimeMs = 0L
    var startPositionMs = 0L
    /** The staff time in ms; the matcher judges late hits by it. */
    var positionMs = 0L
        set(value) {
            field = value
            matcher.positionMs = value
        }
    val isPaused: Boolean get() = paused

    init {
        val component = PAApp.component

        val appComponent = PAApp.component
        settings = appComponent.settingsProvider.get()
        this.speedConfig = appComponent.speedProvider()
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

    /** A chord is passed once it starts this long (ms) before the staff time: the late window. */
    val lateTolerance: Float get() = matcher.lateWindowMs

    /**
     * Starts [event] with the player at [playerPositionMs] and the staff at [staffPositionMs]; the
     * clock of the played time restarts.
     */
    fun start(event: MusicEvent, playerPositionMs: Long, staffPositionMs: Long) {
        musicEvent = event
        startTimeMs = playerPositionMs
        startPositionMs = staffPositionMs
        positionMs = staffPositionMs
        paused = false
        lastResumeMs = System.currentTimeMillis()
    }

    /**
     * Highlights the chord due now, or nothing once every chord is passed. In a static event the
     * chord(s) due now (one a hand) wait for their notes: a hint and an open bucket each.
     */
    fun refreshHint() {
        highlightIndex = if (currentIndex < chords.size) currentIndex else -1
        if (pendingHints.isEmpty()) chordsAt(highlightIndex)?.forEach {
            pendingHints[it.tieCount] = it
            matcher.activeBuckets.add(ChordBucket(matcher, it))
        }
    }

    // Returns the chord at the index, together with the next one when both start at the same time
    fun chordsAt(index: Int): Array<NoteChord>? {
        if (index >= 0 && index != chords.size) {
            val lastIndex = chords.lastIndex
            if (index <= lastIndex - 1) {
                val first = chords[index]
                val second = chords[index + 1]
                if (first.startTime == second.startTime) {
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
        (view.context as Activity).runOnUiThread(ChordHighlightTask(view, chord, 3))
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
        (view.context as Activity).runOnUiThread(ChordHighlightTask(view, chord, 0))
    }

    override fun onNoteRemoved(chord: NoteChord) {
        AppLogger.instance.debug(chord.toString())
        val found = chords.firstOrNull { it == chord }
        if (found != null) {
            found.chordState = ChordState.MISS
        }
        AppLogger.instance.debug(chord.toString())
        (view.context as Activity).runOnUiThread(ChordHighlightTask(view, chord, 1))
    }

    override fun onNoteMissed(chord: NoteChord) {
        val found = chords.firstOrNull { it == chord }
        if (found != null) {
            found.chordState = ChordState.DISABLED_MISS
        }
        val logger = AppLogger.instance
        logger.debug(chord.toString())
        logger.debug(chord.toString())
        (view.context as Activity).runOnUiThread(ChordHighlightTask(view, chord, 2))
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

    /** Runs again after [pause]: the played time counts on from now. */
    fun resume() {
        if (!paused) return
        paused = false
        lastResumeMs = System.currentTimeMillis()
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

    override fun onKeyTouched(key: Int) {
    }

    override fun noteOn(noteNumber: Int) {
        // Note input goes straight to the matcher; noteOff is ignored there.
        matcher.noteOn(noteNumber)
    }

    override fun noteOff(noteNumber: Int) {
        matcher.noteOff(noteNumber)
    }
}
