/*
 * The parts taken out of RunnableDispatcher.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 6-11 of the first commit's RunnableDispatcher.kt
import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Typeface
import android.os.Build
import android.os.SystemClock
import android.os.Trace

// lines 13-19 of the first commit's RunnableDispatcher.kt
import android.view.Choreographer
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.activity.ComponentActivity
import androidx.activity.FullyDrawnReporter
import androidx.activity.ReportFullyDrawnExecutorImpl
import androidx.fragment.app.BackStackRecord

// lines 40-45 of the first commit's RunnableDispatcher.kt
import contexts.ContextHelper
import app.crash2.CrashShield
import dialogs.SaveProgressDialog
import embed.EmbeddedViewHost
import emoji.FontMetadataLoader
import fonts.TypefaceFactory

// lines 51-77 of the first commit's RunnableDispatcher.kt
import privacy.SensitiveDataChecker
import recreation.ActivityRecreation
import recreation.RecreationCallbacks
import runnables.ArgRunnable
import scrolling.SyncedScrollView
import sheets.SheetSettler
import shared.EventLog
import springs.FrameAnimationHandler
import app.animation.FrameCallbackAdapter
import springs.ScaleChangeListener
import springs.SpringMotion
import state.StateCheck
import state.StateEvaluator
import state.StateRefresher
import streams.StreamTasks
import support.DeferredAction
import support.EmojiMetadata
import sync.CompletionCounter
import tasks.ResultTask
import tasksummary.SimpleBase
import tasksummary.SummaryOverlay
import tasksummary.SummaryStep
import app.ui.click.AlphaDrawableHolder
import textfield.IconAnimator
import tracing.Tracing
import transitions.SeekEndListener
import transitions.TransitionEvents

// lines 96-157 of the first commit's RunnableDispatcher.kt
    // Loads the emoji font and hands the resulting metadata (or the failure) to the loader's callback.
    private fun loadEmojiMetadata() {
        val loader = target as FontMetadataLoader
        // Nothing is fetched when no callback is registered. The check holds the lock so it agrees
        // with the callback reads further down.
        synchronized(loader.lock) {
            if (loader.callback == null) {
                return
            }
        }
        try {
            val fontInfo = loader.fetchFont()
            val resultCode = fontInfo.resultCode
            if (resultCode == 2) {
                synchronized(loader.lock) {}
            }
            // Any non-zero fetch result becomes an exception, and the catch below reports it
            // through onFailed.
            if (resultCode != 0) {
                throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
            }
            val metadata = try {
                // Each beginSection is closed in a finally, so trace sections stay balanced even
                // when building the typeface or metadata throws.
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                val context = loader.context
                val fonts = arrayOf(fontInfo)
                Tracing.beginSection("TypefaceCompat.createFromFontInfo")
                val typeface: Typeface? = try {
                    TypefaceFactory.impl.createFromFontInfo(context, fonts, 0)
                } finally {
                    Trace.endSection()
                }
                val buffer = FontFileMapper.mapFile(loader.context, fontInfo.uri)
                // Both the mapped font file and the typeface are required; a null from either is
                // reported as a failure.
                if (buffer == null || typeface == null) {
                    throw RuntimeException("Unable to open file.")
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create")
                    EmojiMetadata(typeface, MetadataReader.read(buffer))
                } finally {
                    Trace.endSection()
                }
            } finally {
                Trace.endSection()
            }
            // The callback is read again under the lock because it may have been cleared since the
            // first check; the safe call then skips it.
            synchronized(loader.lock) {
                loader.callback?.onLoaded(metadata)
            }
            loader.cleanUp()
        } catch (e: Throwable) {
            synchronized(loader.lock) {
                loader.callback?.onFailed(e)
            }
            loader.cleanUp()
        }
    }


// lines 167-170 of the first commit's RunnableDispatcher.kt
            2 -> run {
                val view = target as View
                ContextHelper.getSystemService(view.context, InputMethodManager::class.java)!!.showSoftInput(view, 1)
            }

// lines 195-286 of the first commit's RunnableDispatcher.kt
                summaryOverlay.vc.backgroundShown = true
            }
            6 -> StreamTasks.handleStream(target as ByteArrayInputStream)
            7 -> (target as ResultTask).dispatchResult()
            8 -> run {
                val counter = target as CompletionCounter
                synchronized(counter.lock) {
                    // Decrements are ignored once the counter is done. Reaching exactly 0
                    // completes it. Going below 0, for example a further call while done is still
                    // false, fails it with IllegalStateException.
                    if (!counter.done) {
                        counter.remaining -= 1L
                        val remaining = counter.remaining
                        if (remaining <= 0L) {
                            if (remaining < 0L) {
                                counter.fail(IllegalStateException())
                            } else {
                                counter.complete()
                            }
                        }
                    }
                }
            }
            9 -> run {
                val activity = target as Activity
                if (activity.isFinishing) {
                    return
                }
                val sdk = Build.VERSION.SDK_INT
                // From API 28 a plain recreate() is used.
                if (sdk >= 28) {
                    activity.recreate()
                    return
                }
                // On API 26/27 the relaunch goes through the main thread by reflection; any failure falls back to recreate().
                val isAndroidOVersion = sdk == 26 || sdk == 27
                val targetActivityRefsField = ActivityRecreation.requestRelaunchMethod
                // On API 26/27 the relaunch method must be available. On every path at least one
                // of the two stop methods must be available, otherwise the activity is simply
                // recreated.
                if ((!isAndroidOVersion || targetActivityRefsField != null) &&
                    (ActivityRecreation.performStopMethod != null || ActivityRecreation.performStopWithReasonMethod != null)
                ) {
                    try {
                        // A null from either reflected field also falls back to recreate().
                        val activityThread = ActivityRecreation.tokenField.get(activity)
                            ?: run {
                                activity.recreate()
                                return
                            }
                        val instrumentation = ActivityRecreation.mainThreadField.get(activity)
                            ?: run {
                                activity.recreate()
                                return
                            }
                        val application = activity.application
                        val callbacks = RecreationCallbacks(activity)
                        // The callbacks are registered, and their runnable posted, before the
                        // relaunch starts.
                        application.registerActivityLifecycleCallbacks(callbacks)
                        val handler = ActivityRecreation.mainHandler
                        handler.post(ArgRunnable(2, callbacks, activityThread))
                        try {
                            if (!isAndroidOVersion) {
                                activity.recreate()
                            } else {
                                val method = targetActivityRefsField
                                // The nine arguments are passed by position, so their order and
                                // types must match the reflected method exactly.
                                val arrayOfNulls = arrayOfNulls<Any>(9)
                                arrayOfNulls[0] = activityThread
                                arrayOfNulls[1] = null
                                arrayOfNulls[2] = null
                                arrayOfNulls[3] = 0
                                arrayOfNulls[4] = false
                                arrayOfNulls[5] = null
                                arrayOfNulls[6] = null
                                arrayOfNulls[7] = false
                                arrayOfNulls[8] = false
                                method!!.invoke(instrumentation, *arrayOfNulls)
                            }
                        } finally {
                            // Posted in finally, so this runnable is queued whether or not the
                            // relaunch call throws.
                            handler.post(ArgRunnable(3, application, callbacks))
                        }
                    } catch (e: Throwable) {
                        activity.recreate()
                    }
                } else {
                    activity.recreate()
                }

// lines 288-340 of the first commit's RunnableDispatcher.kt
            10 -> run {
                val sheetSettler = target as SheetSettler
                // Cleared first so that a new settle can be posted while this one runs.
                sheetSettler.isPosted = false
                val sideSheetBehavior = sheetSettler.behavior as SideSheetBehavior<*>
                val viewDragHelper = sideSheetBehavior.viewDragHelper
                // Settling continues while the drag helper still reports motion. Once it stops and
                // the state is still 2, the target state is applied directly.
                if (viewDragHelper != null && viewDragHelper.continueSettling()) {
                    sheetSettler.continueSettlingToState(sheetSettler.targetState)
                } else if (sideSheetBehavior.state == 2) {
                    sideSheetBehavior.setStateInternal(sheetSettler.targetState)
                }
            }
            11 -> run {
                val viewObserver = target as ViewObserver
                // Nothing runs while CrashShield marks ViewObserver as crashing; other throwables
                // are passed to CrashShield.
                if (!CrashShield.isObjectCrashing(ViewObserver::class.java)) {
                    try {
                        try {
                            val rootView = ViewUtils.rootViewOf(viewObserver.activityReference.get() as Activity?)
                            val activity = viewObserver.activityReference.get() as Activity?
                            if (rootView != null && activity != null) {
                                for (view in ViewHierarchyScanner.clickableViews(rootView)) {
                                    // Sensitive views never get a listener.
                                    if (SensitiveDataChecker.isSensitive(view)) {
                                        continue
                                    }
                                    val text = ViewHierarchyScanner.textOf(view)
                                    // Only views whose text is 1 to 300 characters long get a
                                    // listener.
                                    if (text.length > 0 && text.length <= 300) {
                                        ClickListenerAttacher.attach(view, rootView, activity.localClassName)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // failures while scanning the view tree are ignored
                        }
                    } catch (e: Throwable) {
                        CrashShield.handleThrowable(ViewObserver::class.java, e)
                    }
                }
            }
            12 -> (target as IconAnimator).animateIcon(true)
            13 -> run {
                val alphaDrawableHolder = target as AlphaDrawableHolder
                val popupShowing = alphaDrawableHolder.autoCompleteView.isPopupShowing
                alphaDrawableHolder.updatePopupState(popupShowing)
                alphaDrawableHolder.popupShown = popupShowing
            }
            14 -> (target as TextInputLayout).contentView.requestLayout()

// lines 342-347 of the first commit's RunnableDispatcher.kt
            16 -> StateRefresher.refresh(target as StateRefresher)
            17 -> run {
                val stateCheck = target as StateCheck
                val result = StateEvaluator.evaluate(stateCheck.subject)
                stateCheck.listener.onChecked(result)
            }

// lines 433-642 of the first commit's RunnableDispatcher.kt
            // Advances every running spring animation by one frame and schedules the next frame while any remain.
            21 -> run {
                val frameCallback = (target as FrameAnimationHandler).frameCallback
                // uptimeMillis stamps frame times, while currentTime is used only for the
                // delayed-start check.
                val uptimeMillis = SystemClock.uptimeMillis()
                val handler = frameCallback.owner as FrameAnimationHandler
                val currentTime = SystemClock.uptimeMillis()
                var i = 0
                // The list is walked by index because finished animations are set to null rather
                // than removed. Compaction waits until after the loop so indices stay valid.
                while (i < handler.animations.size) {
                    val animation = handler.animations[i] as SpringMotion?
                    if (animation != null) {
                        val delayedStartTimes = handler.delayedStartTimes
                        val startTime = delayedStartTimes.get(animation) as Long?
                        if (startTime == null || startTime < currentTime) {
                            if (startTime != null) {
                                delayedStartTimes.remove(animation)
                            }
                            val lastFrameTime = animation.lastFrameTime
                            // The first frame only records the time and applies the current value;
                            // no spring step is taken.
                            if (lastFrameTime == 0L) {
                                animation.lastFrameTime = uptimeMillis
                                animation.setPropertyValue(animation.value)
                            } else {
                                animation.lastFrameTime = uptimeMillis
                                val durationScale = SpringMotion.getAnimationHandler().durationScale
                                // A duration scale of 0 makes the step as long as possible, so the
                                // spring settles in one frame. With a scale of 0.5, a 16 ms frame
                                // becomes deltaT 32.
                                val deltaT = if (durationScale == 0.0f) {
                                    2147483647L
                                } else {
                                    ((uptimeMillis - lastFrameTime) / durationScale).toLong()
                                }
                                // Float.MAX_VALUE in pendingPosition means there is no pending
                                // target. With a pending target, the step is split: the first half
                                // runs toward the old final position and the second half toward
                                // the new one. With deltaT 33 each half is 16, so 1 ms is dropped
                                // by integer division.
                                if (animation.pendingPosition != Float.MAX_VALUE) {
                                    val halfDeltaT = deltaT / 2L
                                    val midState = animation.spring.update(
                                        animation.value,
                                        animation.velocity.toDouble(),
                                        halfDeltaT
                                    )
                                    val pendingSpring = animation.spring
                                    pendingSpring.finalPosition = animation.pendingPosition.toDouble()
                                    animation.pendingPosition = Float.MAX_VALUE
                                    val endState = pendingSpring.update(
                                        midState.value,
                                        midState.velocity.toDouble(),
                                        halfDeltaT
                                    )
                                    animation.value = endState.value
                                    animation.velocity = endState.velocity
                                } else {
                                    val state = animation.spring.update(
                                        animation.value,
                                        animation.velocity.toDouble(),
                                        deltaT
                                    )
                                    animation.value = state.value
                                    animation.velocity = state.velocity
                                }
                                // The value is kept within [minValue, maxValue].
                                animation.value = Math.max(animation.value, animation.minValue)
                                animation.value = Math.min(animation.value, animation.maxValue)
                                val value = animation.value
                                val velocity = animation.velocity
                                val spring = animation.spring
                                // Finished only when both the speed and the distance to the final
                                // position are under their thresholds. The value then snaps to the
                                // final position and velocity becomes 0.
                                val finished = Math.abs(velocity) < spring.velocityThreshold &&
                                    Math.abs(value - spring.finalPosition.toFloat()) < spring.valueThreshold
                                if (finished) {
                                    animation.value = animation.spring.finalPosition.toFloat()
                                    animation.velocity = 0.0f
                                }
                                // Clamped again because the snapped final position may lie outside
                                // the range.
                                animation.value = Math.min(animation.value, animation.maxValue)
                                animation.value = Math.max(animation.value, animation.minValue)
                                animation.setPropertyValue(animation.value)
                                if (finished) {
                                    animation.running = false
                                    val animationHandler = SpringMotion.getAnimationHandler()
                                    animationHandler.delayedStartTimes.remove(animation)
                                    val handlerAnimations = animationHandler.animations
                                    val indexOf = handlerAnimations.indexOf(animation)
                                    if (indexOf >= 0) {
                                        // The entry is set to null, not removed, so the outer
                                        // loop's indices stay valid; listDirty asks for
                                        // compaction.
                                        handlerAnimations[indexOf] = null
                                        animationHandler.listDirty = true
                                    }
                                    animation.lastFrameTime = 0L
                                    animation.startValueSet = false
                                    var j = 0
                                    while (j < animation.endListeners.size) {
                                        val listeners = animation.endListeners
                                        if (listeners[j] != null) {
                                            val endListener = listeners[j] as SeekEndListener
                                            val progress = animation.value
                                            val controller = endListener.controller
                                            val endNotification = TransitionEvents.endNotification
                                            val transition = controller.transition
                                            // Progress below 1.0 seeks the transition to its total
                                            // duration. cloneParent is detached during the seek
                                            // and notified afterwards. Otherwise the transition's
                                            // own listeners are notified.
                                            if (progress < 1.0f) {
                                                val totalDuration = transition.totalDuration
                                                val child = transition.childAt(0)
                                                val cloneParent = child.cloneParent
                                                child.cloneParent = null
                                                transition.seekTo(-1L, controller.currentPlayTime)
                                                transition.seekTo(totalDuration, -1L)
                                                controller.currentPlayTime = totalDuration
                                                val resetRunnable = controller.resetRunnable
                                                resetRunnable?.run()
                                                transition.currentAnimators.clear()
                                                cloneParent?.notifyListeners(cloneParent, endNotification, true)
                                            } else {
                                                transition.notifyListeners(transition, endNotification, false)
                                            }
                                        }
                                        j++
                                    }
                                    val endListeners = animation.endListeners
                                    // Null listeners are removed from the end backwards so
                                    // removals don't shift indices still to be checked.
                                    for (k in endListeners.size - 1 downTo 0) {
                                        if (endListeners[k] == null) {
                                            endListeners.removeAt(k)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    i++
                }
                val animations = handler.animations
                if (handler.listDirty) {
                    // Removed backwards for the same reason.
                    for (k in animations.size - 1 downTo 0) {
                        if (animations[k] == null) {
                            animations.removeAt(k)
                        }
                    }
                    // On API 33+, the duration scale listener is unregistered and cleared once no
                    // animations remain.
                    if (animations.size == 0 && Build.VERSION.SDK_INT >= 33) {
                        val scaleListenerHolder = handler.scaleListenerHolder
                        ValueAnimator.unregisterDurationScaleChangeListener(
                            scaleListenerHolder.value as ScaleChangeListener
                        )
                        scaleListenerHolder.value = null
                    }
                    handler.listDirty = false
                }
                // The next frame is requested only while animations remain, so the loop stops by
                // itself.
                if (animations.size > 0) {
                    val frameScheduler = handler.frameScheduler
                    val callback = FrameCallbackAdapter(handler.frameRunnable)
                    (frameScheduler.value as Choreographer).postFrameCallback(callback)
                }
            }
            22 -> loadEmojiMetadata()
            23 -> run {
                val componentActivity = target as ComponentActivity
                componentActivity.invalidateMenu()
            }
            24 -> run {
                val reportFullyDrawnExecutor = target as ReportFullyDrawnExecutorImpl
                val runnable = reportFullyDrawnExecutor.runnable
                if (runnable != null) {
                    // The runnable runs once and is then cleared; a null runnable means there is
                    // nothing pending.
                    runnable.run()
                    reportFullyDrawnExecutor.runnable = null
                }
            }
            25 -> FullyDrawnReporter.reportIfReady(target as FullyDrawnReporter)
            26 -> run {
                val processLifecycleOwner = target as ProcessLifecycleOwner
                val resumedCounter = processLifecycleOwner.resumedCounter
                val lifecycleRegistry = processLifecycleOwner.registry
                // ON_PAUSE is sent only when nothing is resumed. ON_STOP is sent only after a
                // pause has been sent and nothing is started.
                if (resumedCounter == 0) {
                    processLifecycleOwner.pauseSent = true
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                if (processLifecycleOwner.startedCounter == 0 && processLifecycleOwner.pauseSent) {
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    processLifecycleOwner.stopSent = true
                }
            }
            27 -> run {
                val syncedScrollView = target as SyncedScrollView
                syncedScrollView.scrollX = syncedScrollView.source.scrollX
            }
