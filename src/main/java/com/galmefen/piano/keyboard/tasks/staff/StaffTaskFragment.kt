/*
 * Runs a staff-reading task: a scrolling staff sits above a piano keyboard, played notes go into a
 * PracticePresenter, and audio position callbacks move the staff forward. Each music event from
 * the task player becomes one of two kinds. A static event runs hint timers through a
 * HintTimerController; a background-music event is opened in the shared AudioAPI, whose listener
 * is registered on resume and cleared on pause, stop and view destruction. onPositionChanged turns
 * playback position into staff time, opens and expires chord buckets on the presenter's matcher,
 * records a score once all chords have passed, and can halt at chords that were not played. Flags
 * on staffTaskVC (waitingForNote, paused, songPlayer, pendingEvent, messageType) carry state
 * between these callbacks.
 */
package com.galmefen.piano.keyboard.tasks.staff

import android.app.Activity
import com.galmefen.piano.keyboard.PAApp
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.activityViewModels
import app.dispatch3.DispatchRunnable as AnimationRunnable
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.SubtitleView
import com.galmefen.piano.keyboard.exoplayer.MediaSourceFactory
import com.galmefen.piano.keyboard.audio.AudioAPI
import com.galmefen.piano.keyboard.common.TopMessageView
import com.galmefen.piano.keyboard.common.topnavbar.TopNavBarFragment
import com.galmefen.piano.keyboard.config.GlobalSettings
import com.galmefen.piano.keyboard.course.model.events.CourseEventObject
import com.galmefen.piano.keyboard.course.model.events.MusicEvent
import com.galmefen.piano.keyboard.course.model.events.TextEvent
import com.galmefen.piano.keyboard.databinding.FragmentStaffTaskBinding
import com.galmefen.piano.keyboard.pianokeys.KeyboardView
import com.galmefen.piano.keyboard.pianokeys.KeyboardView as PianoKeysView
import com.galmefen.piano.keyboard.settings.InputSelectionActivityVC
import com.galmefen.piano.keyboard.staff.ChordState
import com.galmefen.piano.keyboard.staff.NoteStyle
import com.galmefen.piano.keyboard.staff.StaffLayout
import com.galmefen.piano.keyboard.tasks.keyboard.KeyboardTaskFragment
import com.galmefen.piano.keyboard.tasks.player.TaskPlayerActivity
import com.galmefen.piano.keyboard.tasks.player.TimedCourseEvent
import com.galmefen.piano.keyboard.troubleshooting.practicemode.PracticeModeViewModel
import app.core.DisplayUtils
import app.dispatch.ActionCallback
import app.dispatch.Loader
import app.dispatch2.TaskActionRunnable
import app.hint.HintTimerController
import hints.HintTimerListener
import app.hint.HintTimerTask
import java.util.Timer
import java.util.concurrent.atomic.AtomicBoolean
import app.dispatch2.TaskActionRunnable as KeyTouchRunnable
import logging.AppLogger
import notes.NoteRunnable
import scoring.ScoreEntry
import stafflogic.ChordBucket
import app.staff.NoteChord
import stafflogic.NoteEventListener
import app.staff.PracticePresenter
import app.staff.StaffListener
import keyboard.touch.KeyViewFilter
import com.galmefen.piano.keyboard.audio.NotesListener as TouchListener

/**
 * One object takes note, staff-selection, hint-timer and key-touch callbacks, so all of them read
 * and change the same staffTaskVC state.
 */
class StaffTaskFragment : KeyboardTaskFragment(2131558494), NoteEventListener,
  StaffListener, HintTimerListener,
  TouchListener {

  /**
   * Built from the fragment's view by StaffTaskBindingFactory, which throws if a required child
   * view is missing.
   */
  val binding: FragmentStaffTaskBinding by app.util.FragmentViewUtils.viewBinding(this, StaffTaskBindingFactory)
  /**
   * When this is null, the forwarding callbacks do nothing and onPositionChanged returns at once.
   */
  var practicePresenter: PracticePresenter? = null
  /**
   * These overrides hand the base class the views held in the binding.
   */
  override fun getPlayerView2(): PlayerView
    = binding.fragmentKbdTaskPlayerView
  override fun getSubtitlesView(): SubtitleView
    = binding.fragmentKbdTaskSubtitlesView
  override fun getTaskKeyboardViewContainer(): FrameLayout
    = binding.taskKeyboardViewContainer
  /**
   * Assigned in onViewCreated; startMusicEvent and handleMusicEvent read it, so they must run
   * after the view exists.
   */
  lateinit var staffLayout: StaffLayout
  /**
   * Set only by handleMusicEvent for background-music events; while it is non-null, onResume
   * registers it with AudioAPI again.
   */
  var audioPlayerListener: StaffPlayerListener? = null
  /**
   * Every use casts this to TaskPlayerActivity; onStop sets it to null, after which error, loader
   * and message calls are skipped.
   */
  var taskPlayerActivity2: StaffContract? = null
  var loader: Loader? = null

  private val practiceModeViewModel: PracticeModeViewModel by activityViewModels()
  /**
   * Almost every callback reads this, so it must be assigned before the first callback or access
   * throws.
   */
  lateinit var staffTaskVC: StaffTaskController

  /** The chosen input source: MIDI and acoustic input are external, the screen keys are not. */
  private val inputPresenter = object {
    // The input source is read from user defaults on each call, so a settings change applies to
    // the next check.
    fun isExternalInputPresentation(): Boolean =
      PAApp.component.userDefaultsProvider.get().inputSourceType.let {
        it == InputSelectionActivityVC.InputSourceType.MIDI || it == InputSelectionActivityVC.InputSourceType.ACOUSTIC
      }

    /** Notes played on an external input light their keys on the screen keyboard. */
    fun isNoteActivationEnabled(): Boolean = isExternalInputPresentation()
  }

  /** The audio engine whose background music plays under the staff. */
  fun getAudioState(): AudioAPI = AudioAPI.getInstance()

  /**
   * Forwards the selection to the presenter and posts UI work. For a static event it also moves
   * the hint counter on, and either restarts the hint timers or, once the song is complete, shows
   * the completion message.
   */
  override fun onSelectionChanged(chord: NoteChord, selected: Boolean) {
    val logger = AppLogger.logger
    logger.log(chord.toString())
    practicePresenter?.onSelectionChanged(chord, selected)
    // Kotlin binds && tighter than ||, so this is true for any static event, or when
    // stop-on-missing is set and the controller is resumed.
    if (staffTaskVC.isCurrentEventStatic() || staffTaskVC.stopOnMissingKeystroke && staffTaskVC.resumed.get()) {
      logger.log("dismiss chord hint $chord")
      activity?.runOnUiThread(StaffTaskRunnable(this, chord, 0))
    }
    if (staffTaskVC.isSongComplete()) {
      activity?.runOnUiThread(StaffTaskRunnable(this, chord, 1))
    }
    val vc = staffTaskVC
    val presenter = practicePresenter
    // Complete means the presenter's index is past the last chord and no hints are pending; with
    // no presenter this is false, so the hint timers restart.
    val isSongComplete = presenter != null &&
      presenter.currentIndex >= presenter.chords.size && presenter.pendingHints.isEmpty()
    val waitForHand = practicePresenter?.pendingHints ?: emptyMap()
    // This is cleared on every selection, so a later onResume or hideLoadingOnUi does not treat
    // playback as still blocked on a note.
    vc.waitingForNote.set(false)
    // Only a static event with no pending hints moves the hint counter on.
    if (vc.isCurrentEventStatic() && waitForHand.isEmpty() && vc.isCurrentEventStatic()) {
      val songPlayer = vc.songPlayer
      if (songPlayer != null) {
        songPlayer.stopHintTimers()
        val hintIndex = songPlayer.hintIndex + 1
        songPlayer.hintIndex = hintIndex
        // This uses integer division. With chordCount 1 the test holds and hints are switched off;
        // with chordCount 4 and hintIndex 2, 2/4 is 0, so hints stay on.
        if (hintIndex == hintIndex / songPlayer.chordCount) {
          songPlayer.hintsEnabled = false
        }
        if (!isSongComplete) {
          // acoustic input needs a short delay before the next hint
          songPlayer.handler.postDelayed(
            { songPlayer.startHintTimers() },
            if (songPlayer.userDefaults.inputSourceType == InputSelectionActivityVC.InputSourceType.ACOUSTIC) 100L else 0L
          )
        } else {
          logger.log("static: stop game timers")
          songPlayer.stopHintTimers()
          // The completion message and the follow-up action go through the delegate, not through
          // this instance; the follow-up is posted only if the delegate still has a presenter.
          val fragment = songPlayer.gamificationDelegate
          if (fragment != null) {
            fragment.showTextMessage(TextMessageType.STATIC_EVENT_COMPLETION)
            val completedPresenter = fragment.practicePresenter
            if (completedPresenter != null) {
              val doAfterAnim = StaffTaskFragmentAction(fragment, 2)
              val staffView = completedPresenter.staffView
              (staffView.context as Activity).runOnUiThread(AnimationRunnable(4, staffView, doAfterAnim))
            }
          }
        }
      }
    }
    vc.timer?.M()
    // In stop-on-missing mode, every selection hides the task player's loader.
    if (staffTaskVC.stopOnMissingKeystroke) {
      taskPlayerActivity2?.let { (it as TaskPlayerActivity).setLoaderVisible(false) }
    }
  }

  override fun onNoteRemoved(chord: NoteChord) {
    AppLogger.logger.log(chord.toString())
    practicePresenter?.onNoteRemoved(chord)
  }

  /**
   * Stores the event in the shared view model for every type except HIGHLIGHT, MANAGEMENT and
   * NOTE, before the base class handles it.
   */
  override fun onEvent(taskEvent: TimedCourseEvent) {
    val event = taskEvent.event
    practiceModeViewModel.apply {
      when (event.type) {
        CourseEventObject.Type.HIGHLIGHT,
        CourseEventObject.Type.MANAGEMENT,
        CourseEventObject.Type.NOTE -> {}
        else -> {
          currentEvent = event
        }
      }
    }
    super.onEvent(taskEvent)
    when (event.type) {
      // A MUSIC event becomes pendingEvent, which handleMusicEvent reads later.
      CourseEventObject.Type.MUSIC -> {
        val musicEvent = event as MusicEvent
        staffTaskVC.pendingEvent = musicEvent
        activity?.runOnUiThread(app.dispatch.DispatchRunnable(19, musicEvent, this))
      }
      else -> {}
    }
  }

  override fun onKeyTouched(key: Int) {
    staffTaskVC.isCurrentEventStatic()
    // Screen-key touches produce UI work here only after the song is complete.
    if (staffTaskVC.isSongComplete()) {
      activity?.runOnUiThread(KeyTouchRunnable(this, key, 5))
    }
  }

  override fun onPlayerError(error: PlaybackException) {
    AppLogger.logger.error("ExoPlayer Error: $error")
    // Pauses the task player and reports the error text; once onStop has cleared the activity
    // reference, only the log line remains.
    taskPlayerActivity2?.let {
      val msg = error.toString()
      val activity = it as TaskPlayerActivity
      activity.pausePlayer()
      activity.reportTaskError(Exception(msg))
    }
  }

  override fun noteOff(note: Int) {
    activity?.runOnUiThread(NoteRunnable(this, note, 0))
    practicePresenter?.noteOff(note)
  }

  override fun noteOn(note: Int) {
    // During a static event, notes are ignored entirely when there is no hint controller or its
    // hints were switched off in onSelectionChanged.
    if (staffTaskVC.isCurrentEventStatic()) {
      val songPlayer = staffTaskVC.songPlayer
      if (songPlayer == null || !songPlayer.hintsEnabled) {
        return
      }
    }
    // The pressed key is shown on screen for MIDI or acoustic input, or after the song is
    // complete.
    if (inputPresenter.isNoteActivationEnabled() || staffTaskVC.isSongComplete()) {
      activity?.runOnUiThread(NoteRunnable(this, note, 1))
    }
    val vc = staffTaskVC
    val dismissMessageAction = StaffTaskFragmentAction(this, 0)
    // The dismiss action runs on the calling thread, and only while the static intro message is
    // the one on display.
    if (vc.isCurrentEventStatic() && vc.messageType == TextMessageType.STATIC_INTRO) {
      dismissMessageAction.invoke()
    }
    practicePresenter?.noteOn(note)
  }

  fun showTextMessage(messageType: TextMessageType) {
    val vc = staffTaskVC
    // The intro message needs a hint controller; without one, messageRes is null, nothing is
    // shown, and messageType keeps its old value.
    val messageRes =
      when (messageType) {
        TextMessageType.STATIC_INTRO ->
          vc.songPlayer?.let {
            2131952137
          }
        TextMessageType.STATIC_EVENT_COMPLETION -> 2131952136
      }

    messageRes?.let {
      val icon =
        when (messageType) {
          TextMessageType.STATIC_INTRO -> TextEvent.Icon.TOUCH
          TextMessageType.STATIC_EVENT_COMPLETION -> TextEvent.Icon.XML_DONE
        }
      taskPlayerActivity2?.onDisplayTaskTopTextMessage(
        getString(it),
        icon,
        TopMessageView.Style.STATIC_STAFF_TASK,
        false, null, 0, null
      )
      // Recorded so that noteOn can tell whether the intro message is the one on display.
      staffTaskVC.messageType = messageType
    }
  }

  override fun onResume() {
    super.onResume()
    // Registers again the listener that onPause detached.
    audioPlayerListener?.let { AudioAPI.getInstance().setAudioPlayerListener(it) }
    // For static events the loader is not hidden here.
    if (!staffTaskVC.isCurrentEventStatic()) {
      if (staffTaskVC.stopOnMissingKeystroke) {
        val waitingForNote = staffTaskVC.waitingForNote
        // This snapshot keeps the value from before the flag is cleared. One resume is skipped,
        // and the next one proceeds to hideLoadingOnUi.
        val waiting = AtomicBoolean(waitingForNote.get())
        if (waiting.get()) {
          waitingForNote.set(false)
        }
        if (waiting.get()) {
          return
        }
      }
      hideLoadingOnUi()
    }
  }

  override fun onNoteAdded(chord: NoteChord) {
    AppLogger.logger.log(chord.toString())
    practicePresenter?.onNoteAdded(chord)
  }

  override fun onNoteMissed(chord: NoteChord) {
    AppLogger.logger.log(chord.toString())
    practicePresenter?.onNoteMissed(chord)
  }

  override fun setupKeyboardView(
    taskKeyboardViewContainer: FrameLayout?,
    staffKeyboardView: StaffKeyboardView?,
  ) {
    // A null keyboard view is only logged; keyboardView keeps whatever value it had before.
    super.setupKeyboardView(taskKeyboardViewContainer, staffKeyboardView)
    val logger = AppLogger.logger
    logger.setTag("StaffTaskFragment")
    // Logs the laid-out width next to the width measured with wrap content.
    logger.log(
      " keyboardWidth ${staffKeyboardView?.width} widthAfterMeasure: " +
        "${staffKeyboardView?.let { app.util.ViewUtils.measuredWrapWidth(it) }}"
    )
    staffKeyboardView?.run {
      keyboardView = this
      keyboardView.setBackgroundColor(resources.getColor(2131099694, null))
    }
  }

  /**
   * Pauses the task player, the shared audio and the presenter before the base class shows the
   * loader; a paused presenter makes onPositionChanged return early, so the staff stops.
   */
  override fun showLoadingOnUi() {
    taskPlayerActivity2?.let { (it as TaskPlayerActivity).pausePlayer() }
    staffTaskVC.run {
      AudioAPI.getInstance().pausePlayback()
    }
    practicePresenter?.pause()
    super.showLoadingOnUi()
  }

  override fun hideLoadingOnUi() {
    super.hideLoadingOnUi()
    // Playback resumes only for a non-static current event that does not pause on start; a null
    // current event counts as false.
    if (staffTaskVC.currentEvent?.let { !it.pauseOnStart } == true &&
      staffTaskVC.isCurrentEventStatic() == false) {
      val waitingForNote = staffTaskVC.waitingForNote
      val waiting = AtomicBoolean(waitingForNote.get())
      if (waiting.get()) {
        waitingForNote.set(false)
      }
      // A hide request that arrives while a note is awaited turns into a pause once; the flag is
      // cleared, so the next hide request resumes.
      if (waiting.get()) {
        AppLogger.logger.log("waiting for note, pauseTaskPlayer.")
        showLoadingOnUi()
      } else {
        if (staffTaskVC.paused) {
          staffTaskVC.run {
            AudioAPI.getInstance().resumePlayback()
          }
          // Clearing this means the resume above happens once per READY state.
          staffTaskVC.paused = false
        }
        staffTaskVC.run {
          AudioAPI.getInstance().resumePlayback()
        }
        activity?.runOnUiThread(com.facebook.login.d_2(this, 4))
      }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    context?.apply {
      val externalInputPresentation = inputPresenter.isExternalInputPresentation()
      val isLargeScreen = DisplayUtils.isLargeScreen(this)
      // External input decides the style first, then screen size: a large screen with MIDI input
      // still gets the external-input style.
      val keyboardStyle =
        when {
          externalInputPresentation -> 2132017621
          isLargeScreen -> 2132017623
          else -> 2132017622
        }
      AppLogger.logger.log("getKeyboardStyle: externalInputPresentation: $externalInputPresentation")
      val keyboardView =
        StaffKeyboardView(this, keyboardStyle, this@StaffTaskFragment).apply {
          kbdStyle = KeyboardView.KbdStyle.STAFF_TASK
          layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
          )
          setPadding(
            0, 0, 0, resources.getDimensionPixelSize(2131165463)
          )
        }
      setupKeyboardView(
        binding.taskKeyboardViewContainer,
        keyboardView
      )
    }
    staffLayout = binding.fragmentStaffTaskStaffLayout
    // playerView is set from the binding here, after the keyboard setup above.
    playerView = getPlayerView2()
    val topNavBarFragment = TopNavBarFragment()
    // The callback is set before the transaction, so it is in place when the child fragment's view
    // is created.
    topNavBarFragment.viewCreatedCallback = ActionCallback(7, topNavBarFragment, this)
    val transaction = childFragmentManager.beginTransaction()
    // The container ID is the one StaffTaskBindingFactory requires to be present.
    transaction.add(2131362191, topNavBarFragment)
    transaction.commit()
    setupSubtitles()
  }

  fun updateKeyboardLetters(
    musicEvent: MusicEvent,
    notes: Set<Int>,
  ) {
    // hide or show labels depending on noteStyle
    val noteStyle = musicEvent.noteStyle
    val settings = staffTaskVC.settings
    // Labels are shown only up to the configured note style. With showKeyLettersMaxNoteStyle 3, a
    // style value of 2 shows letters, and 4 returns before any labels are changed.
    val shouldDisplayKeyboardLetters: Boolean =
      noteStyle.value <= settings.showKeyLettersMaxNoteStyle
    AppLogger.logger.log(
      "shouldDisplayKeyboardLetters=$shouldDisplayKeyboardLetters" +
        " (showKeyLettersMaxNoteStyle=" +
        "${settings.showKeyLettersMaxNoteStyle} noteStyle: ${noteStyle.value})"
    )
    if (!shouldDisplayKeyboardLetters) return
    val keyboard = keyboardView
    // toList collects the matching keys before the old labels are cleared below.
    val keys = keyboard.children.filter(KeyViewFilter(notes, 3)).toList()
    val labeledKeys = keyboard.labeledKeys
    // Removing through the iterator lets labeledKeys be emptied while it is walked; each cleared
    // key loses its text.
    val iterator = labeledKeys.iterator()
    while (iterator.hasNext()) {
      val key = iterator.next()
      (key as TextView).text = ""
      keyboard.invalidate()
      iterator.remove()
    }
    // Each matching key is cleared, given its note label and tracked in labeledKeys, so the next
    // call can clear it.
    for (key in keys) {
      (key as TextView).text = ""
      keyboard.invalidate()
      PianoKeysView.setNoteLabel(key)
      labeledKeys.add(key)
    }
    keyboard.invalidate()
  }

  /**
   * Starts playing [musicEvent] on the staff from [initialPosition] (ms of staff time): the
   * presenter's clock starts now, and onPositionChanged (wall-clock ms) advances it.
   */
  fun startMusicEvent(musicEvent: MusicEvent, initialPosition: Long) {
    practicePresenter?.start(musicEvent, System.currentTimeMillis(), initialPosition)
    staffLayout.scrollToTime(initialPosition, false)
    // handleMusicEvent works on pendingEvent, set earlier in onEvent.
    handleMusicEvent()
  }

  fun handleMusicEvent() {
    val staticMusicEvent: MusicEvent? = staffTaskVC.pendingEvent
    if (staticMusicEvent != null) {
      val isStatic = staticMusicEvent.isStatic
      // A static event has no audio; it hides the loader and runs hint timers instead.
      if (isStatic) {
        loader?.hideLoader()

        val vc = staffTaskVC
        val presenter = practicePresenter
        // With no presenter the controller gets a chord count of 0.
        val xmlChordsCnt = presenter?.chordCount ?: 0
        // set hint timer
        AppLogger.logger.log("handleStaticXMLEvent")
        // A new controller replaces any earlier one on each static event.
        vc.songPlayer =
          HintTimerController(this, xmlChordsCnt)
            .apply { practicePresenter = presenter }
        if (vc.isCurrentEventStatic()) {
          vc.songPlayer?.startHintTimers()
        }

        // display intro text
        val currentEventIndex = staffTaskVC.task.events.indexOfFirst { it.uid == staticMusicEvent.uid }

        staffTaskVC.songPlayer?.apply {
          // The intro shows only on the first event of the task, before any hint, and while the
          // stored count is below 3: counts 0, 1 and 2 show it, then it stops.
          if ((userDefaults.staticXMLIntroMessageCount) < 3 &&
            currentEventIndex == 0 && hintIndex == 0) {
            // The intro action waits until just before the staff layout next draws.
            app.util.ViewUtils.runBeforeNextDraw(staffLayout, StaffTaskFragmentAction(this@StaffTaskFragment, 1))
            staffTaskVC.songPlayer?.run {
              userDefaults.staticXMLIntroMessageCount += 1
            }
          }
        }
      } else if (staticMusicEvent.backgroundMusicResource != null) {
        // A background-music event pauses the task player before opening its own audio.
        taskPlayerActivity2?.let { (it as TaskPlayerActivity).pausePlayer() }

        val vc = staffTaskVC
        val resourceManager = vc.resourceManager
        val backgroundMusicResource = staticMusicEvent.backgroundMusicResource
        if (backgroundMusicResource != null) {
          val musicPath = resourceManager.resourcePath(backgroundMusicResource)

          // The subtitles path is the resources path followed by the localized subtitles path, if
          // one is set.
          val musicSubtitlesPath: String =
            "${vc.resourceManager.settings.resourcesPath}" +
              (backgroundMusicResource.localizedSubtitlesPath ?: "")

          val audioSource =
            MediaSourceFactory.create(Uri.parse(musicPath), Uri.parse(musicSubtitlesPath))

          // With pauseOnStart, the source is not opened here, but the listener below is still
          // registered.
          if (!staticMusicEvent.pauseOnStart) {
            val logger = AppLogger.logger
            logger.setTag("StaffTaskFragmentVC")
            val speedProvider = vc.speedProvider
            val speed = speedProvider.getSpeed()
            logger.log("open and start audio player with path $audioSource speed = $speed")
            AudioAPI.getInstance().open(audioSource)
            AudioAPI.getInstance().updateSpeed(speedProvider.getSpeed())
          }
        }

        // audio player
        audioPlayerListener = StaffPlayerListener(this, 0)
        val listener = audioPlayerListener
        staffTaskVC.run {
          AudioAPI.getInstance().setAudioPlayerListener(listener)
        }
      }
    }
  }

  override fun onPlaybackStateChanged(state: Int) {
    val logger = AppLogger.logger
    logger.info("ExoPlayer onPlaybackStateChanged: $state")
    when (state) {
      Player.STATE_BUFFERING -> onPlayerStateBuffering()
      Player.STATE_READY -> {
        logger.setTag("AudioPlayer")
        logger.log("onInitialFetchReady")
        // paused is set on READY, so the next hideLoadingOnUi resumes playback.
        staffTaskVC.paused = true
        // While holdLoader is set, READY leaves the loader visible.
        if (!staffTaskVC.holdLoader) {
          taskPlayerActivity2?.let { (it as TaskPlayerActivity).setLoaderVisible(false) }
        }
        onPlayerStateReady()
      }
    }
  }

  /**
   * Converts the playback position into staff time, then advances the matcher and the presenter
   * from it and scrolls the staff.
   */
  override fun onPositionChanged(positionMs: Long) {
    val presenter = practicePresenter ?: return
    // Speed is a percentage: 100 is 1.0x. With start 10000, position 12000, speed 50 and
    // startPositionMs 3000, staff time is 2000 * 0.5 + 3000 = 4000.
    val speed = presenter.speedProvider.getSpeed() / 100.0f
    val startTimeMs = presenter.startTimeMs
    // A start time of 0 means the presenter has not started.
    if (startTimeMs == 0L || presenter.isPaused) return
    presenter.positionMs = ((positionMs - startTimeMs) * speed + presenter.startPositionMs).toLong()
    val matcher = presenter.matcher
    val chords = presenter.chords
    // currentIndex still holds the previous call's value, so the score is added on the call after
    // the last chord passes. The null check adds it only once.
    if (presenter.score == null && presenter.currentIndex >= chords.size) {
      val score = ScoreEntry(presenter.musicEvent.scoringPolicy.weight, matcher.hitCount, matcher.missedCount)
      presenter.score = score
      val scoringManager = presenter.scoringManager
      AppLogger.logger.log("adding score $score")
      scoringManager.scores.add(score)
    }
    val timestamp = presenter.positionMs.toInt()
    val deferScoring = matcher.deferScoring
    if (!deferScoring) {
      // release chords whose time has passed
      while (true) {
        // Buckets are released in list order; the loop stops at the first one not yet due, so
        // later ones wait even if their time has passed.
        val releaseBuckets = matcher.releaseBuckets
        if (releaseBuckets.isEmpty()) break
        val bucket = releaseBuckets.first()
        if (bucket.releaseTime > timestamp) break
        matcher.release(bucket.chord, false)
        releaseBuckets.removeAt(0)
      }
    }
    // expire active buckets as late or missed
    val activeBuckets = matcher.activeBuckets
    // Walks active buckets from the front until one has not yet expired.
    while (activeBuckets.isNotEmpty()) {
      val bucket = activeBuckets.first()
      val hasPendingNotes = bucket.pendingNotes.isNotEmpty()
      val lateTiming = bucket.lateTiming
      val expiration = bucket.expiration
      val isLate = hasPendingNotes && lateTiming < timestamp && lateTiming > expiration
      val chord = bucket.chord
      // With deferred scoring, an unfinished bucket past its late time, where that time lies after
      // its expiration, is moved to lateBuckets before the expiration check.
      if (deferScoring && isLate) {
        val logger = AppLogger.logger
        logger.log("Mark bucket $bucket as late: lateTiming $lateTiming timestamp: $timestamp")
        matcher.lateBuckets.add(bucket)
        logger.log("Removing bucket $bucket for $chord - Late")
        activeBuckets.removeAt(0)
        continue
      }
      // A bucket whose expiration is still ahead halts the walk, so buckets behind it stay active.
      if (expiration >= timestamp) break
      val missed = bucket.pendingNotes.isNotEmpty()
      val logger = AppLogger.logger
      logger.log("Removing bucket for $chord - missed=$missed")
      if (missed) {
        if (deferScoring) {
          logger.log("Mark bucket as missed: expiration $expiration timestamp: $timestamp")
          matcher.missedBuckets.add(bucket)
        } else {
          // Immediate scoring counts each missed chord, and its paired chord if there is one: a
          // missed pair adds 2 to missedCount.
          matcher.missedCount++
          val removeMissed = matcher.removeMissed
          if (removeMissed) {
            matcher.listener?.onNoteRemoved(chord)
          } else {
            matcher.listener?.onNoteMissed(chord)
          }
          val pairedChord = chord.pairedChord()
          if (pairedChord != null) {
            matcher.missedCount++
            if (removeMissed) {
              matcher.listener?.onNoteRemoved(pairedChord)
            } else {
              matcher.listener?.onNoteMissed(pairedChord)
            }
          }
        }
      }
      activeBuckets.removeAt(0)
    }
    // open buckets for chords that are coming up
    while (matcher.nextChordIndex < matcher.chords.size) {
      val chord = matcher.chords[matcher.nextChordIndex]
      // A bucket opens earlyWindow before the chord: a chord at 5000 with earlyWindow 200 opens
      // once the timestamp reaches 4800.
      if (!(chord.scale - matcher.earlyWindow <= timestamp)) break
      AppLogger.logger.log("Adding bucket for $chord")
      activeBuckets.add(ChordBucket(matcher, chord))
      matcher.nextChordIndex++
    }
    // Walks the presenter's chords from the first one not yet passed.
    var index = presenter.currentIndex
    val size = chords.size
    while (index < size) {
      val chord = chords[index]
      // A chord has passed once staff time is more than lateTolerance beyond it: at 4000 with a
      // tolerance of 300, it passes after 4300.
      if (!(chord.scale < presenter.positionMs - presenter.lateTolerance)) break
      val fragment = presenter.delegate as StaffTaskFragment
      val logger = AppLogger.logger
      logger.setTag("StaffTaskFragment")
      logger.log("onChord $chord starts at ${chord.startTime}")
      val stopOnMissingKeystroke = fragment.staffTaskVC.stopOnMissingKeystroke
      logger.log(
        "shouldPauseStaffOnChord: chordState: ${chord.state} stopOnMissingKeystroke: " +
          "$stopOnMissingKeystroke, chord: $chord"
      )
      if (stopOnMissingKeystroke) {
        val state = chord.state
        // Any state other than a hit pauses the staff: it sets waitingForNote and waitingForUser,
        // schedules a hint and shows the loader. The loop still goes on over every chord that has
        // already passed.
        if (state != ChordState.HIT && state != ChordState.LATE_HIT && state != ChordState.DISABLED_HIT) {
          val vc = fragment.staffTaskVC
          vc.waitingForNote.set(true)
          val timer = vc.timer
          if (timer != null) {
            // schedule a hint while the staff waits for the missed chord
            timer.M()
            val hintTimer = Timer("NoteStopHintTimer")
            timer.d = hintTimer
            val task = HintTimerTask(timer, 1)
            val listener = timer.b as HintTimerListener?
            val noteStyleValue =
              if (listener != null) {
                ((listener as StaffTaskFragment).staffTaskVC.currentEvent?.noteStyle
                  ?: NoteStyle.BUBBLE_LETTER_NOTE).value
              } else {
                0
              }
            val settings = timer.c as GlobalSettings
            // Note styles up to the beginner maximum use the beginner hint delay. With no listener
            // the style value is 0, and an event with no note style counts as BUBBLE_LETTER_NOTE.
            val hintTime =
              if (noteStyleValue <= settings.xmlBeginnerMaxNoteStyle) {
                settings.xmlBeginnerHintTime
              } else {
                settings.xmlHintTime
              }
            hintTimer.schedule(task, hintTime)
          }
          fragment.taskPlayerActivity2?.let {
            (it as TaskPlayerActivity).vc.waitingForUser = true
          }
          fragment.showLoadingOnUi()
        }
      }
      index++
    }
    // The next call starts from the first chord that has not passed.
    presenter.currentIndex = index
    val position = presenter.positionMs
    val seconds = position / 1000.0f
    val metrics = presenter.staffMetrics
    // The staff duration is beatCount * secondsPerBeat. With 8 beats at 0.5 s it is 4 s: at 3000
    // ms the ratio is 0.75 and the staff scrolls, while at 5000 ms the value is clamped to 4 and
    // scrolling stops. The unclamped position is still passed on.
    val clampedSeconds =
      if (seconds > metrics.beatCount() * metrics.secondsPerBeat) {
        metrics.secondsPerBeat * metrics.beatCount()
      } else {
        seconds
      }
    val isScrolling = clampedSeconds / (metrics.beatCount() * metrics.secondsPerBeat) < 1.0f
    presenter.staffView.updatePosition(position, isScrolling)
  }

  override fun onDestroyView() {
    // The shared listener is cleared only when this fragment registered one.
    audioPlayerListener?.let {
      staffTaskVC.run {
        AudioAPI.getInstance().setAudioPlayerListener(null)
      }
      audioPlayerListener = null
    }
    super.onDestroyView()
  }

  override fun onPause() {
    staffTaskVC.run {
      AudioAPI.getInstance().pausePlayback()
    }
    // A paused presenter makes onPositionChanged return early.
    practicePresenter?.pause()
    // The audio listener is detached so no position callbacks arrive while paused.
    // onResume registers it again.
    audioPlayerListener?.let {
      staffTaskVC.run {
        AudioAPI.getInstance().setAudioPlayerListener(null)
      }
    }
    super.onPause()
  }

  override fun onStop() {
    // Completion is reported first, while the presenter and its listeners are still attached.
    staffTaskVC.reportSongComplete(practicePresenter)
    staffTaskVC.run {
      AudioAPI.getInstance().pausePlayback()
      AudioAPI.getInstance().setAudioPlayerListener(null)
      // Resets paused, so a later READY state starts from a clean flag.
      paused = false
      songPlayer?.let {
        AppLogger.logger.log("static: stop game timers")
        it.stopHintTimers()
        // Dropping the delegate stops hint callbacks from reaching this fragment after it stops.
        it.gamificationDelegate = null
      }
      timer?.M()
    }
    practicePresenter?.run {
      // Detaching both listeners stops the matcher and presenter from calling back into this
      // fragment.
      matcher.listener = null
      listener = null
    }
    audioPlayerListener?.let {
      staffTaskVC.run {
        AudioAPI.getInstance().setAudioPlayerListener(null)
      }
      audioPlayerListener = null
    }
    taskPlayerActivity2 = null

    super.onStop()
  }

  override fun onHintTimerElapsed() {
    val logger = AppLogger.logger
    logger.setTag("StaffTaskFragment")
    logger.log("hintTimerElapsed")
    practicePresenter?.run {
      // In stop-on-missing mode the chord loop has already moved one past the chord it stopped on.
      // If the staff stopped at chord 5, currentIndex is 6 and the hint goes to index 5.
      val index = if (staffTaskVC.stopOnMissingKeystroke &&
        !staffTaskVC.isCurrentEventStatic()) {
        currentIndex - 1
      } else {
        currentIndex
      }
      // chordsAt can return null, and then no hint is given.
      val hintChords = chordsAt(index)
      logger.log("StaffVC hintNextChord: ${hintChords.contentToString()}")
      hintChords?.apply {
        logger.log("staffLogic - hint chord/s: ${hintChords.contentToString()}")
        for (chord in hintChords) {
          matcher.listener?.onNoteTapped(chord)
        }
      }
    }
  }

  override fun onNoteTapped(chord: NoteChord) {
    AppLogger.logger.log("hint chord: $chord")
    // Hint display is posted to the UI thread.
    activity?.runOnUiThread(StaffTaskRunnable(this, chord, 2))
  }
}
