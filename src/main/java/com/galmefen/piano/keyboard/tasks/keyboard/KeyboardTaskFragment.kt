/*
 * Runs a piano keyboard task by checking played notes against course events from a timed task
 * player. Events arrive through onEvent: a NOTE event sets currentNoteEvent, and for chords it
 * also adds to the chord set in kbdTaskVC. Played notes reach noteOn and noteOff as a
 * NotesListener from the MIDI keyboard or the acoustic NotesDetector. noteOn grades each note or
 * chord against the current event and calls onNoteCorrect, which marks keys and resumes the
 * player, or onNoteWrong. kbdTaskVC must be assigned before the view is created. onResume and
 * onPause switch kbdTaskVC.isActive, the MIDI listener, the detector and the player, and audio
 * events become media sources with optional subtitles.
 */
package com.galmefen.piano.keyboard.tasks.keyboard

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.net.Uri
import android.widget.TextView
import androidx.core.view.children
import app.core.DisplayUtils
import com.google.android.exoplayer2.ui.CaptionStyleCompat
import com.galmefen.piano.keyboard.exoplayer.MediaSourceFactory
import app.util.ViewUtils
import app.util.FragmentViewUtils
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.SubtitleView
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.audio.AudioAPI
import com.galmefen.piano.keyboard.audio.NotesDetector
import com.galmefen.piano.keyboard.audio.NotesListener
import com.galmefen.piano.keyboard.common.PABaseActivity
import com.galmefen.piano.keyboard.course.model.Task
import com.galmefen.piano.keyboard.course.model.events.AudioEvent
import com.galmefen.piano.keyboard.course.model.events.CourseEventObject
import com.galmefen.piano.keyboard.course.model.events.HighlightEvent
import com.galmefen.piano.keyboard.course.model.events.NoteEvent
import com.galmefen.piano.keyboard.course.model.events.TextEvent
import com.galmefen.piano.keyboard.databinding.FragmentKeyboardTaskBinding
import com.galmefen.piano.keyboard.exoplayer.AbstractExoFragment
import com.galmefen.piano.keyboard.pianokeys.KeyboardView
import com.galmefen.piano.keyboard.pianokeys.SynthNote
import com.galmefen.piano.keyboard.settings.InputSelectionActivityVC
import com.galmefen.piano.keyboard.tasks.player.PlayerEventListener
import com.galmefen.piano.keyboard.tasks.player.TaskPlayerActionFunction
import com.galmefen.piano.keyboard.tasks.player.TaskPlayerActivity
import com.galmefen.piano.keyboard.tasks.player.TimedCourseEvent
import com.galmefen.piano.keyboard.tasks.staff.StaffKeyboardView
import com.galmefen.piano.keyboard.tasks.staff.StaffPlayerListener
import keyboardtask.ActivityCallbacks
import logging.AppLogger
import keyboard.touch.KeyHintOverlay
import sound.AudioCallbacks
import app.audio.NotesForwarder
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

/**
 * Subclasses may pass another layout and override the open view getters and show hooks, while the
 * final lifecycle overrides keep the MIDI, detector and player wiring fixed.
 */
open class KeyboardTaskFragment(contentLayoutId: Int = R.layout.fragment_keyboard_task) :
    AbstractExoFragment(contentLayoutId), NotesListener, PlayerEventListener {

    private val binding by FragmentViewUtils.viewBinding(this, FragmentKeyboardTaskBinding::bind)
    lateinit var kbdTaskVC: KeyboardTaskFragmentVC
    lateinit var keyboardView: KeyboardView
    /**
     * The NOTE event the user must answer; while it is null, noteOn only mirrors keys and returns
     * before grading.
     */
    var currentNoteEvent: NoteEvent? = null
    /**
     * Hint bubbles whose children carry a SynthNote tag; showNote reveals matching ones and
     * onNoteCorrect hides them again.
     */
    var keyboardOverlay: KeyHintOverlay? = null
    var activityCallbacks: AudioCallbacks? = null
    var playerListener: TaskPlayerActionFunction? = null
    var notesDetector: NotesDetector? = null
    /**
     * Every use casts this to TaskPlayerActivity, so it must hold one when set.
     */
    var taskPlayerActivity: ActivityCallbacks? = null

    /**
     * Set true by hideLoadingOnUi and false by showLoadingOnUi.
     */
    val running = AtomicBoolean(false)

    /**
     * Set when setupMidiSoundListener runs before the fragment is attached, so that onAttach
     * repeats the setup.
     */
    val midiSetupPending = AtomicBoolean(false)

    /**
     * A NotesListener used for playing the notes it receives as sounds.
     * */
    val notePlayingListener = NotesForwarder(this)

    /**
     * Mirrors the key on the view only while the fragment is resumed, then grades the note against
     * currentNoteEvent. For a chord, notes count as one attempt while each arrives within 50 ms of
     * the previous one. With chord notes {60, 64, 67} pressed at 1000, 1020 and 1040 ms, the set
     * fills and onNoteCorrect runs. If 67 comes at 1100 ms instead, the 80 ms gap clears the set
     * and only 67 remains.
     */
    override fun noteOn(note: Int) {
        if (kbdTaskVC.isActive) {
            activity?.runOnUiThread { this@KeyboardTaskFragment.keyboardView.play(note, true) }
        }
        val noteEvent = currentNoteEvent ?: return
        val vc = kbdTaskVC
        val pressedNotes = vc.pressedChordNotes
        if (noteEvent.isChord) {
            val chordNotes = vc.chordNotes
            if (chordNotes.isNotEmpty()) {
                val currentTimeMillis = System.currentTimeMillis()
                // Reads the stored time of the previous chord note and replaces it with the gap
                // since then.
                vc.lastChordNoteTime = abs(currentTimeMillis - vc.lastChordNoteTime)
                // Notes played further apart than this are not counted as one chord.
                if (vc.lastChordNoteTime > 50L) {
                    pressedNotes.clear()
                }
                pressedNotes.add(note)
                // Extra notes in the pressed set do not prevent a match; only every chord note
                // must be present.
                if (pressedNotes.isNotEmpty() && chordNotes.all { pressedNotes.contains(it) }) {
                    // Emptying the chord set means later notes take the single-note path until new
                    // chord NOTE events arrive.
                    chordNotes.clear()
                    onNoteCorrect()
                } else {
                    // Only an incomplete chord stores the current time for the next gap check.
                    vc.lastChordNoteTime = currentTimeMillis
                }
                // A chord note is never graded wrong here; it only waits for the rest of the
                // chord.
                return
            }
        }
        // Reached for single notes and for a chord event whose chord set is already empty.
        if (noteEvent.matches(note)) {
            onNoteCorrect()
        } else {
            onNoteWrong()
        }
        // A single-note attempt drops any partial chord presses.
        pressedNotes.clear()
    }

    /**
     * Only mirrors the key release; releases are not graded.
     */
    override fun noteOff(note: Int) {
        if (kbdTaskVC.isActive) {
            activity?.runOnUiThread { this@KeyboardTaskFragment.keyboardView.play(note, false) }
        }
    }

    /**
     * Runs on the caller's thread and hands view work to the UI thread, except TEXT, which waits
     * for the keyboard container's next draw. Types other than these four are ignored.
     */
    override fun onEvent(taskEvent: TimedCourseEvent) {
        val event = taskEvent.event
        val type = event.type
        when (type) {
            CourseEventObject.Type.TEXT -> {
                val textEvent = event as TextEvent
                ViewUtils.runBeforeNextDraw(getTaskKeyboardViewContainer()) { showText(textEvent) }
            }

            CourseEventObject.Type.AUDIO -> {
                val audioEvent = event as AudioEvent
                activity?.runOnUiThread { playAudio(audioEvent) }
            }

            CourseEventObject.Type.NOTE -> {
                val noteEvent = event as NoteEvent
                // Set at once rather than on the UI thread, so a note played right after the event
                // is graded against it.
                currentNoteEvent = noteEvent
                if (noteEvent.isChord) {
                    // Each chord NOTE event adds one note, so a chord is built from consecutive
                    // events and the latest one becomes currentNoteEvent.
                    kbdTaskVC.chordNotes.add(noteEvent.midiNote)
                }
                activity?.runOnUiThread { showNote(noteEvent) }
            }

            CourseEventObject.Type.HIGHLIGHT -> {
                val highlightEvent = event as HighlightEvent
                activity?.runOnUiThread { showHighlight(highlightEvent) }
            }

            else -> {
            }
        }
    }

    /**
     * Clears any caption left on screen when playback ends.
     */
    final override fun onPlayerStateEnded() {
        super.onPlayerStateEnded()
        getSubtitlesView().setCues(null)
    }

    override fun showLoadingOnUi() {
        running.set(false)
        super.showLoadingOnUi()
    }

    override fun hideLoadingOnUi() {
        running.set(true)
        super.hideLoadingOnUi()
    }

    /**
     * Open so a subclass layout can supply its own player view; onViewCreated assigns it to
     * playerView.
     */
    open fun getPlayerView2(): PlayerView {
        return binding.fragmentKbdTaskPlayerView
    }

    open fun getSubtitlesView(): SubtitleView {
        return binding.fragmentKbdTaskSubtitlesView
    }

    open fun getTaskKeyboardViewContainer(): FrameLayout {
        return binding.taskKeyboardViewContainer
    }

    /**
     * Uses the given keyboard view or, when it is null, builds a default one, then adds it to the
     * frame and sizes it from the task. Returns without change if the frame or context is null.
     * Scale, octave count and minimum key height are all set before layoutKeyboard is called.
     */
    open fun setupKeyboardView(frame: FrameLayout?, keyboardView: StaffKeyboardView?) {
        val frame_ = frame ?: return
        val context = context ?: return
        var kv: KeyboardView? = keyboardView
        if (kv == null) {
            kv = KeyboardView(
                context,
                R.style.DefaultKeyboardViewStyle
            )
            kv.kbdStyle = KeyboardView.KbdStyle.KEYBOARD_TASK
            kv.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
            val horizontalPadding = kv.resources.getDimensionPixelSize(R.dimen.keyboard_horizontal_screen_padding)
            kv.screenPaddingHorizontal = horizontalPadding

            val keyPadding = kv.resources.getDimensionPixelSize(R.dimen.padding_white_key)
            kv.setPadding(keyPadding, 0, keyPadding, 0)

            // Overwritten below with 4 or 6 octaves.
            kv.numOfOctaves = 3
        }
        frame_.addView(kv)
        this.keyboardView = kv
        kv = this.keyboardView
        val task = kbdTaskVC
        // Horizontal scale is 1.0 for KEYBOARD tasks or a disabled keyboard, and 1.22 otherwise.
        val scaleXOffset = if (task.task.type == Task.Type.KEYBOARD || task.isKeyboardDisabled) 1.0f else 1.22f
        val taskLocal = kbdTaskVC
        // Holds the user's on-screen bar size for a MUSIC task with the keyboard enabled, taking
        // the two-hands value for a GRAND staff. Any other case gives null, which yields a
        // vertical scale of 1.0.
        val midiModeActive = when (taskLocal.task.type) {
            Task.Type.MUSIC -> {
                if (!taskLocal.isKeyboardDisabled) {
                    if (taskLocal.task.staffType == Task.StaffType.GRAND) {
                        taskLocal.globalSettings.onScreenKeyboardBarSizeTwoHands
                    } else {
                        taskLocal.globalSettings.onScreenKeyboardBarSizeOneHand
                    }
                } else {
                    null
                }
            }
            else -> null
        }
        AppLogger.log("getKeyboardStyle: isMidiDeviceConnected: ${taskLocal.midiKeyboard.isConnected}")
        val isGrandStaff = kbdTaskVC.task.staffType == Task.StaffType.GRAND
        kv.horizontalScale = scaleXOffset
        kv.verticalScale = if (midiModeActive != null) midiModeActive else 1.0F
        // Six octaves only for a grand staff on a tablet, four otherwise.
        kv.numOfOctaves = if (isGrandStaff && kv.isTablet) 6 else 4
        // For example, a screen size y of 2000 gives a minimum key height of 400 for a grand staff
        // and 800 otherwise.
        val minKeyHeightScreenRatio = if (isGrandStaff) 0.2f else 0.4f
        kv.minKeyHeight = DisplayUtils.getScreenSize(kv.context).y * minKeyHeightScreenRatio
        kv.layoutKeyboard(kv.styleAttributes)
        // The width and the measured wrap width are only logged.
        val keyboardWidth = this.keyboardView.width
        val widthAfterMeasure = ViewUtils.measuredWrapWidth(this.keyboardView)
        AppLogger.log(" keyboardWidth $keyboardWidth widthAfterMeasure $widthAfterMeasure")

        // Keys played on this view go to notePlayingListener.
        this.keyboardView.keyboardListener = notePlayingListener
        // The start note is checked only after layout, before the keyboard first draws.
        ViewUtils.runBeforeNextDraw(this.keyboardView) {
            this.keyboardView.checkAndSetKeyboardStartNote()
        }
    }

    /**
     * Setup the listener for playing midi notes as audible sounds.
     * */
    fun setupMidiSoundListener() {
        // Before attachment, the flag defers the setup: onAttach repeats this call while the flag
        // is set.
        if (!isAdded) {
            AppLogger.warn("setupMidiSoundListener called, but fragment is not attached, postponing setup to attachment.")
            midiSetupPending.set(true)
            return
        }
        val enablePlayOnAudioEnabled = kbdTaskVC.userDefaults.enableMidiSound
        // With MIDI sound enabled the MIDI keyboard gets notePlayingListener; otherwise this
        // fragment is its listener.
        val finalNoteListener: NotesListener = if (enablePlayOnAudioEnabled) {
            notePlayingListener
        } else {
            this
        }
        taskPlayerActivity?.let {
            val activity: PABaseActivity = it as TaskPlayerActivity
            // Reassigns and logs only when the listener changes, so repeated onResume calls leave
            // it alone.
            if (activity.midiKeyboard.noteListener != finalNoteListener) {
                activity.midiKeyboard.noteListener = finalNoteListener
                AppLogger.log(
                    "set midiKeyboard sound listener to " +
                            (if (finalNoteListener is NotesForwarder)
                                "NotePlayingListener" else "none")
                )
            }
        }
    }

    /**
     * Set up listener for displaying text captions on screen.
     * */
    fun setupSubtitles() {
        // Adds a caption listener to the current player, if there is one, then styles the subtitle
        // view and shows it.
        val subtitleView_ = getSubtitlesView()
        val captionListener = StaffPlayerListener(subtitleView_, 1)
        player?.addListener(captionListener)
        // 2131100566 is the caption background colour resource.
        subtitleView_.setStyle(
            CaptionStyleCompat(-1, subtitleView_.context.getColor(2131100566), 0, 0, -1, null)
        )
        // Fixed at 50 sp on tablets and 24 sp on other devices.
        val textSize = if (DisplayUtils.isTablet(subtitleView_.context)) 50.0f else 24.0f
        subtitleView_.setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
        subtitleView_.visibility = View.VISIBLE
    }

    /**
     * Completes a MIDI listener setup deferred by setupMidiSoundListener.
     */
    final override fun onAttach(context: Context) {
        super.onAttach(context)
        if (midiSetupPending.get()) {
            AppLogger.log("onAttach: performing postponed setupMidiSoundListener.")
            setupMidiSoundListener()
        }
    }

    /**
     * Registers the fragment as the listener of the shared detector in polyphonic mode; onResume
     * decides whether the detector is enabled.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (this.context == null) {
            return
        }
        // notesDetector stays null when AudioAPI has no detector, and later calls then skip it.
        notesDetector = AudioAPI.getInstance().detector?.apply {
            polyphonic(true)
            setListener(this@KeyboardTaskFragment)
        }
    }

    /**
     * Closes the activity's MIDI keyboard and drops both callback references before the base
     * teardown.
     */
    final override fun onDestroy() {
        taskPlayerActivity?.let { (it as TaskPlayerActivity).midiKeyboard.close() }
        taskPlayerActivity = null
        activityCallbacks = null
        super.onDestroy()
    }

    /**
     * isActive goes false first so that noteOn and noteOff stop mirroring keys while paused; the
     * player is then paused and the detector disabled.
     */
    override fun onPause() {
        kbdTaskVC.isActive = false
        taskPlayerActivity?.let { (it as TaskPlayerActivity).pausePlayer() }
        notesDetector?.enable(false)
        super.onPause()
    }

    /**
     * Reapplies the MIDI listener and enables the detector only for the ACOUSTIC input source. The
     * player resumes only after isActive is set.
     */
    override fun onResume() {
        super.onResume()
        setupMidiSoundListener()
        notesDetector?.let {
            // React to the current input source selection.
            val activeInputSource = kbdTaskVC.userDefaults.inputSourceType
            it.enable(activeInputSource == InputSelectionActivityVC.InputSourceType.ACOUSTIC)
        }
        kbdTaskVC.isActive = true
        taskPlayerActivity?.let { (it as TaskPlayerActivity).resumePlayer() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fails early here rather than at the first later read of kbdTaskVC.
        if (!::kbdTaskVC.isInitialized) {
            throw Exception("KeyboardTaskFragmentVC must be initialized before showing this fragment.")
        }
        // Passing null makes setupKeyboardView build the default keyboard.
        setupKeyboardView(getTaskKeyboardViewContainer(), null)
        playerView = getPlayerView2()
        // The task's clock starts once its keys are laid out (a keyboard task has no media whose
        // ready state would start it).
        ViewUtils.runBeforeNextDraw(keyboardView) { setupPlayerTools(); taskPlayerActivity?.let { (it as TaskPlayerActivity).player.play() } }
    }

    /**
     * Sets up the player related views once the keyboard has been laid out.
     * */
    protected open fun setupPlayerTools() {
        setupSubtitles()
    }

    /**
     * Called once the keyboard container is laid out, to show a text event.
     * */
    protected open fun showText(textEvent: TextEvent) {
    }

    /**
     * Called on the UI thread to play an audio event.
     * */
    protected open fun playAudio(audioEvent: AudioEvent) {
        // A null resource gives an empty resourceId and an empty audio path; otherwise its path
        // comes from the resource manager.
        val resource = audioEvent.resource
        resourceId = resource?.uid ?: ""
        val resourceManager = kbdTaskVC.resourceManager
        val audioPath = if (resource == null) "" else resourceManager.resourcePath(resource)
        val audioUri = Uri.parse(audioPath)
        var subtitlePath: String? = ""
        if (resource != null) {
            val localizedSubtitlesPath = resource.localizedSubtitlesPath
            subtitlePath = if (localizedSubtitlesPath != null) {
                // The subtitle path is the resources directory string with the localized subtitle
                // path appended directly.
                resourceManager.settings.resourcesPath.toString() + localizedSubtitlesPath
            } else {
                null
            }
        }
        // A null subtitle path means no subtitle URI and no call to setupSubtitles.
        val subtitleUri = subtitlePath?.let { Uri.parse(it) }
        // Old captions are cleared before the new media source replaces the previous one.
        getSubtitlesView().setCues(null)
        mediaSource = MediaSourceFactory.create(audioUri, subtitleUri)
        showReadyOnUi()
        if (subtitleUri != null) {
            setupSubtitles()
        }
    }

    /**
     * Called on the UI thread to show the note expected from the user.
     * */
    protected open fun showNote(noteEvent: NoteEvent) {
        // Highlights the keys first, then shows only the hint bubbles whose SynthNote matches the
        // event and records them in labels for onNoteCorrect to hide.
        kbdTaskVC.highlightKeys(keyboardView, noteEvent)
        val hintBubble = keyboardOverlay
        if (hintBubble != null) {
            // Reveal the bubbles that belong to this note
            val labels = hintBubble.children.filter { bubble -> noteEvent.matches((bubble.tag as SynthNote).note) }
            for (label in labels) {
                label.visibility = View.VISIBLE
                hintBubble.labels.add(label as TextView)
            }
        }
    }

    /**
     * Called on the UI thread to show a highlight event.
     * */
    protected open fun showHighlight(highlightEvent: HighlightEvent) {
        kbdTaskVC.highlightKeys(keyboardView, highlightEvent)
    }

    /**
     * Called when the played note (or chord) matches the current note event.
     * */
    protected open fun onNoteCorrect() {
        val noteEvent = currentNoteEvent ?: return
        // Notes played from now on wait for the next NOTE event.
        currentNoteEvent = null
        val vc = kbdTaskVC
        // A chord's notes are the ones played within the window; a single note is the event's.
        val notes = if (noteEvent.isChord) vc.pressedChordNotes.toSet() else emptySet()
        // Cleared on the calling thread after the copy, so the UI block keeps its own set.
        vc.pressedChordNotes.clear()
        activity?.runOnUiThread {
            // Correct keys are the view's SynthNote-tagged children whose note is in the pressed
            // chord set or matches the event.
            val keys = keyboardView.children.filter {
                it.tag is SynthNote && (notes.contains((it.tag as SynthNote).note) || noteEvent.matches((it.tag as SynthNote).note))
            }.toList()
            // The highlights go and earlier marks are reset before the played keys show correct.
            keyboardView.clearHighlights()
            keyboardView.highlightKeys(keyboardView.children.toList())
            keyboardView.showCorrectKeys(keys)
            // Hides and forgets the bubbles that showNote revealed.
            keyboardOverlay?.let { overlay ->
                overlay.labels.forEach { it.visibility = View.GONE }
                overlay.labels.clear()
            }
            // The task player waits after each NOTE event until the right notes are played.
            taskPlayerActivity?.let { (it as TaskPlayerActivity).resumePlayer() }
        }
    }

    /**
     * Called when the played note does not match the current note event.
     * */
    protected open fun onNoteWrong() {
        // Queued after the key press that noteOn mirrors, so the played key is among pressedKeys.
        activity?.runOnUiThread {
            // Marks every key currently pressed, not only the note just graded.
            keyboardView.pressedKeys.toList().forEach { keyboardView.markWrongKey(it) }
        }
    }

    /**
     * Position updates are ignored here.
     */
    override fun onPositionChanged(position: Long) {
    }
}
