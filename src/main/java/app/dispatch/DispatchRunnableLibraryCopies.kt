/*
 * The parts taken out of DispatchRunnable.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 3-11 of the first commit's DispatchRunnable.kt
import actions.ActionClickListener
import analytics.LessonAnalyticsEvent
import analytics.SongAnalyticsEvent
import android.annotation.SuppressLint
import android.app.job.JobParameters
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.media.AudioTrack
import android.net.Uri

// lines 13-15 of the first commit's DispatchRunnable.kt
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils

// lines 32-42 of the first commit's DispatchRunnable.kt
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.exoplayer2.B0_2
import com.google.android.exoplayer2.B_2
import com.google.android.exoplayer2.D_2
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.H_2
import com.google.android.exoplayer2.K0_2
import com.google.android.exoplayer2.z0_2
import com.google.android.material.snackbar.SnackbarContentLayout
import com.google.common.reflect.t_2
import com.google.firebase.crashlytics.internal.metadata.UserMetadata

// lines 64-79 of the first commit's DispatchRunnable.kt
import concurrency.LockGuard
import constraints.ConstraintTemplate
import course.CourseSession
import datasource.UriSource
import device.DeviceInfo
import di.AppComponents
import dispatching.TaskDispatcher
import events.ListenerEvent
import fonts.TypefaceTarget
import helpers.AnalyticsLogger
import helpers.LoadCallback
import helpers.ThemeHelper
import inject.InstanceProvider
import java.util.Arrays
import java.util.concurrent.CopyOnWriteArrayList
import keyboardtask.KeyboardTaskVC

// lines 84-86 of the first commit's DispatchRunnable.kt
import media.StreamPeriod
import network.StatusSink
import app.network.EmojiRepo

// lines 89-92 of the first commit's DispatchRunnable.kt
import playbackstats.StringEventCallback
import app.ui2.ConnectivityMonitor
import app.ui2.DialogConfig
import playerutil.PlayerChecks

// lines 96-104 of the first commit's DispatchRunnable.kt
import app.crash2.CrashShield
import shared.EventParams
import shared.PositionMap
import shared.UnseekablePositionMap
import snackbar.SnackbarBuilder
import app.listeners.SwitchClickListener
import snackbar.TimeoutRecord
import staffgame.StaffPresenter
import suggested.EventPredictions

// lines 110-112 of the first commit's DispatchRunnable.kt
import tracking.AnalyticsEvent
import video.MediaSourceHolder
import video.PlayerHolder

// lines 136-180 of the first commit's DispatchRunnable.kt
        // Walk up the hierarchy for a CoordinatorLayout or the content frame to host the snackbar.
        var parentGroup: ViewGroup? = null
        // A CoordinatorLayout ends the walk at once, and so does the frame whose id is
        // android.R.id.content. Any other FrameLayout is only remembered, so the highest one seen
        // wins when neither is found. If findViewById returns null, the loop stops with no parent
        // and the exception below is thrown.
        do {
            if (rootView is CoordinatorLayout) {
                parentGroup = rootView
                break
            }
            if (rootView is FrameLayout) {
                if (rootView.id == android.R.id.content) {
                    parentGroup = rootView
                    break
                }
                parentGroup = rootView
            }
            if (rootView != null) {
                val parent = rootView.parent
                rootView = if (parent is View) parent else null
            }
        } while (rootView != null)
        if (parentGroup == null) {
            throw IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.")
        }

        val context = parentGroup.context
        val inflater = LayoutInflater.from(context)
        // Both style attributes must resolve for the first layout to be chosen, otherwise the
        // second is used. The TypedArray is recycled only after both ids have been read, and
        // reading it after recycle is not allowed.
        val attributes = context.obtainStyledAttributes(styleAttrs)
        val resourceId = attributes.getResourceId(0, -1)
        val resourceId1 = attributes.getResourceId(1, -1)
        attributes.recycle()
        val contentLayout = inflater.inflate(
            if (resourceId != -1 && resourceId1 != -1) 2131558578 else 2131558451,
            parentGroup,
            false
        ) as SnackbarContentLayout

        val snackbar = SnackbarBuilder(context, parentGroup, contentLayout, contentLayout)
        (snackbar.contentContainer.getChildAt(0) as SnackbarContentLayout).messageView.text = message
        snackbar.duration = -2

// lines 183-197 of the first commit's DispatchRunnable.kt
        val clickListener = ActionClickListener(course, 4)

        val actionView = (snackbar.contentContainer.getChildAt(0) as SnackbarContentLayout).actionView
        // hasAction must match the action view's state, because the timeout flags below depend on
        // it.
        if (!TextUtils.isEmpty(actionText)) {
            snackbar.hasAction = true
            actionView.visibility = View.VISIBLE
            actionView.text = actionText
            actionView.setOnClickListener(SwitchClickListener(0, snackbar, clickListener))
        } else {
            actionView.visibility = View.GONE
            actionView.setOnClickListener(null)
            snackbar.hasAction = false
        }

// lines 200-242 of the first commit's DispatchRunnable.kt
        (snackbar.contentContainer.getChildAt(0) as SnackbarContentLayout).actionView.setTextColor(green)

        val repo = EmojiRepo.getInstance()
        val duration = snackbar.duration
        // A duration of -2 is kept as is and no timeout is computed. From API 29 the timeout comes
        // from AccessibilityManager, with flags 3 (icons and text) plus 4 (controls) when an
        // action is shown. Below 29, an action shown while touch exploration is on also yields -2.
        val finalDelay = if (duration == -2) {
            -2
        } else if (Build.VERSION.SDK_INT >= 29) {
            val accessibility = snackbar.accessibilityManager
            val flags = 3 or (if (snackbar.hasAction) 4 else 0)
            accessibility.getRecommendedTimeoutMillis(duration, flags)
        } else {
            if (snackbar.hasAction && snackbar.accessibilityManager.isTouchExplorationEnabled) -2 else duration
        }

        val callback = snackbar.callback
        // Everything under repo.lock has to stay in one block, because current and next are read
        // and replaced together. If this callback is already current, only its duration changes
        // and its timeout is rescheduled. Otherwise it becomes next, or updates next when next
        // already holds it, so the same callback is never queued twice.
        synchronized(repo.lock) {
            if (repo.isCurrent(callback)) {
                val current = repo.current as TimeoutRecord
                current.duration = finalDelay
                (repo.handler as Handler).removeCallbacksAndMessages(current)
                repo.scheduleTimeout(repo.current as TimeoutRecord)
            } else {
                val next = repo.next as TimeoutRecord?
                if (next != null && next.holder.get() === callback) {
                    (repo.next as TimeoutRecord).duration = finalDelay
                } else {
                    repo.next = TimeoutRecord(finalDelay, callback)
                }

                val current = repo.current as TimeoutRecord?
                if (current == null || !repo.tryDismiss(current, 4)) {
                    repo.current = null
                    repo.showNext()
                }
            }
        }

// lines 270-272 of the first commit's DispatchRunnable.kt
            2 -> {
                (this.target as TypefaceTarget).applyTypeface(this.payload as Typeface)
            }

// lines 303-308 of the first commit's DispatchRunnable.kt
            4 -> {
                val events = this.target as String
                val table = this.payload as String
                // The prediction is reported with an empty float array.
                EventPredictions.reportPrediction(events, table, FloatArray(0))
            }

// lines 312-337 of the first commit's DispatchRunnable.kt
            6 -> {
                val player = this.target as StreamPeriod
                val headers = player.metadataHeaders
                val timeline = this.payload as PositionMap
                // With metadata headers present, the given map is replaced by one that cannot
                // seek, carrying the sentinel Long.MIN_VALUE + 1.
                player.seekMap = if (headers == null) {
                    timeline
                } else {
                    UnseekablePositionMap(-9223372036854775807L)
                }
                player.durationUs = timeline.getDurationUs()
                // isLive holds only when the length is unknown and the map's duration equals the
                // same sentinel. dataType follows isLive: 7 when live, 1 otherwise.
                player.isLive = !player.isLengthKnown && timeline.getDurationUs() == -9223372036854775807L
                player.dataType = if (player.isLive) 7 else 1
                player.listener.onSourceInfoRefreshed(
                    timeline.isSeekable(),
                    player.isLive,
                    player.durationUs
                )
                // maybeFinishPrepare runs only while prepared is still false.
                if (!player.prepared) {
                    player.maybeFinishPrepare()
                }
            }

// lines 357-363 of the first commit's DispatchRunnable.kt
            8 -> {
                val uriSource = this.target as UriSource
                val uri = this.payload as Uri
                // isLoading is cleared before open is called.
                uriSource.isLoading = false
                uriSource.open(uri)
            }

// lines 425-536 of the first commit's DispatchRunnable.kt
                    soundPlayer.play(this.payload as SoundFXManager.Sound)
                }
            }
            13 -> {
                val paramName = this.payload as List<Nothing>
                val eventName = this.target as Int?
                if (!m_2.a.contains(eventName) && m_2.b.contains(eventName)) {
                    // After five prepends in a row, the next qualifying run clears the list and
                    // resets the counter instead.
                    if (m_2.e >= 5) {
                        m_2.b().clear()
                        m_2.e = 0
                    } else {
                        m_2.b().addAll(0, paramName)
                        m_2.e++
                    }
                }
            }
            14 -> {
                val weight = this.target as r
                val bList = this.payload as Bundle
                // The call is skipped while r is tracked. Any Throwable it throws is reported and
                // not rethrown.
                if (!CrashShield.isTracked(r::class.java)) {
                    try {
                        weight.b.r(bList, "fb_mobile_login_heartbeat")
                    } catch (throwable: Throwable) {
                        CrashShield.reportCrash(r::class.java, throwable)
                    }
                }
            }
            15 -> {
                val timeline = this.payload as H_2
                // index keeps the sentinel Long.MIN_VALUE + 1 unless didChange is true.
                var index = -9223372036854775807L
                val oldPlayingPeriodHolder = this.target as com.google.android.exoplayer2.E_2
                oldPlayingPeriodHolder.V -= timeline.c
                val pendingOperationAcks = oldPlayingPeriodHolder.V
                if (timeline.d) {
                    oldPlayingPeriodHolder.W = timeline.e
                    oldPlayingPeriodHolder.X = true
                }
                if (timeline.f) {
                    oldPlayingPeriodHolder.Y = timeline.g
                }
                // The rest of the update runs only when the counter reaches zero after subtracting
                // timeline.c.
                if (pendingOperationAcks == 0) {
                    val timeline1 = timeline.b.a
                    if (!oldPlayingPeriodHolder.v0.a.p() && timeline1.p()) {
                        oldPlayingPeriodHolder.w0 = -1
                        oldPlayingPeriodHolder.x0 = 0L
                    }
                    if (!timeline1.p()) {
                        val trackGroup = Arrays.asList(*(timeline1 as B0_2).w)
                        // The track group count must equal E's size. Otherwise checkArgument fails
                        // before any element is reassigned.
                        PlayerChecks.checkArgument(trackGroup.size == oldPlayingPeriodHolder.E.size)
                        for (j in trackGroup.indices) {
                            (oldPlayingPeriodHolder.E[j] as D_2).b = trackGroup[j] as K0_2
                        }
                    }
                    var didChange = false
                    if (oldPlayingPeriodHolder.X) {
                        didChange = !(timeline.b.b == oldPlayingPeriodHolder.v0.b && timeline.b.d == oldPlayingPeriodHolder.v0.r)
                        if (didChange) {
                            index = if (!timeline1.p() && !timeline.b.b.a()) {
                                val window = timeline.b
                                val id = window.b
                                val duration = window.d
                                val periodUid = id.a
                                val period = oldPlayingPeriodHolder.D
                                timeline1.g(periodUid, period)
                                // Sum of the window's d and the period's e, for example 5_000_000
                                // + 1_000_000 = 6_000_000.
                                val durationUs = duration + period.e
                                durationUs
                            } else {
                                timeline.b.d
                            }
                        }
                    }
                    // X is cleared before f0 is called, so a later update starts from false unless
                    // timeline.d sets it again.
                    oldPlayingPeriodHolder.X = false
                    oldPlayingPeriodHolder.f0(
                        timeline.b,
                        1,
                        oldPlayingPeriodHolder.Y,
                        didChange,
                        oldPlayingPeriodHolder.W,
                        index,
                        -1,
                        false
                    )
                }
            }
            16 -> {
                val msg = this.payload as z0_2
                try {
                    synchronized(msg) {}
                    try {
                        msg.a.b(msg.d, msg.e)
                    } finally {
                        // b(true) runs in finally, so it runs whether or not delivery throws. An
                        // ExoPlaybackException is logged and then rethrown wrapped in
                        // RuntimeException.
                        msg.b(true)
                    }
                } catch (exception4: ExoPlaybackException) {
                    PlayerChecks.logError("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", exception4)
                    throw RuntimeException(exception4)

// lines 539-543 of the first commit's DispatchRunnable.kt
            17 -> {
                val krashPart = this.target as UserMetadata
                val krashPart2 = this.payload as List<Nothing>
                UserMetadata.b(krashPart, krashPart2)
            }

// lines 762-860 of the first commit's DispatchRunnable.kt
            20 -> {
                val pending = this.payload as Runnable
                val returnResult = this.target as LockGuard
                // release runs in finally, so the guard is freed even when the runnable throws.
                try {
                    pending.run()
                } finally {
                    returnResult.release()
                }
            }
            21 -> {
                val worker = this.target as ConnectivityMonitor
                val status = worker.getStatus()
                (this.payload as StatusSink).onStatus(status)
            }
            22 -> {
                val jobService = this.target as JobInfoSchedulerService
                val jobParams = this.payload as JobParameters
                // false tells JobScheduler not to reschedule the job.
                jobService.jobFinished(jobParams, false)
            }
            23 -> {
                val nb = this.target as PlayerHolder
                val player = nb.listener.player
                val ms = this.payload as MediaSourceHolder
                player.t0 = ms
                val event = ListenerEvent(ms, 18)
                // The player field is assigned before the event is sent, so handlers of event 25
                // see the new source.
                player.B.sendEvent(25, event)
            }
            24 -> {
                val list = this.target as PlayerHolder
                val lc = list.listener.player.G
                val eventTime = lc.currentEventTime()
                val controller = this.payload as String
                lc.reportEvent(eventTime, 1019, StringEventCallback(eventTime, controller, 3))
            }
            25 -> {
                val hostActivity = this.target as PlayerHolder
                val http = hostActivity.listener.player.G
                val eventTime = http.currentEventTime()
                http.reportEvent(eventTime, 1030, ExceptionEventCallback(eventTime, this.payload as Exception, 15))
            }
            26 -> {
                val gj = this.target as VideoSurface
                val previousTexture = gj.surfaceTexture
                val previousSurface = gj.surface
                val newTexture = this.payload as SurfaceTexture
                // The new Surface wraps the given texture, and both are stored before listeners
                // are told.
                val currentSurface = Surface(newTexture)
                gj.surfaceTexture = newTexture
                gj.surface = currentSurface
                // CopyOnWriteArrayList iterates over a snapshot, so listeners added or removed
                // during the loop do not affect it.
                for (listener in gj.listeners as CopyOnWriteArrayList<B_2>) {
                    listener.a.b0(currentSurface)
                }
                // The old texture and surface are released only after every listener has received
                // the new surface.
                previousTexture?.release()
                previousSurface?.release()
            }
            27 -> {
                val success = this.target as PendingResume
                val failure = this.payload as TaskDispatcher
                success.resumeOn(failure, Unit)
            }
            28 -> {
                val audioSessionId = this.target as PlayerHolder
                val orgUnit = audioSessionId.listener.player.G
                val eventTime = orgUnit.currentEventTime()
                val slot = this.payload as String
                orgUnit.reportEvent(eventTime, 1012, StringEventCallback(eventTime, slot, 2))
            }
            else -> {
                val feed = this.target as AudioTrack
                val data = this.payload as DialogConfig
                // release follows flush. tryAcquire and the count update run in finally, even when
                // flush or release throws.
                try {
                    feed.flush()
                    feed.release()
                } finally {
                    data.tryAcquire()
                    // Shut the shared release executor down once no release is pending.
                    synchronized(AudioOutput.releaseLock) {
                        // plusAssign holds the count from before the decrement, so 1 means this
                        // was the last pending release.
                        val plusAssign = AudioOutput.pendingReleaseCount
                        AudioOutput.pendingReleaseCount--
                        if (plusAssign == 1) {
                            AudioOutput.releaseExecutor!!.shutdown()
                            AudioOutput.releaseExecutor = null
                        }
                    }
                }
            }
