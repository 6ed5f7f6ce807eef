package app.dispatch2

import actions.AnimationEndAction
import actions.CallbackAction
import analytics.AnalyticsEvent
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.fragment.app.B0_2
import androidx.fragment.app.H0
import androidx.fragment.app.f_2
import androidx.fragment.app.n_2
import analytics.BiEventCollector
import binding.FragmentTaskSummaryBinding
import com.appsflyer.internal.AFa1uSDK
import com.appsflyer.internal.AFd1ySDK
import com.appsflyer.internal.AFi1bSDK
import com.appsflyer.internal.AFj1rSDK
import com.bumptech.glide.c_2
import com.facebook.FacebookException
import com.facebook.FacebookServiceException
import com.facebook.appevents.iap.InAppPurchaseUtils
import com.facebook.login.b_2
import com.facebook.login.o_2
import com.facebook.login.z_2
import com.callavex.bi.BiReportManager
import com.google.android.exoplayer2.I0_2
import com.google.android.exoplayer2.N_2
import com.google.android.exoplayer2.i0
import com.google.common.collect.C_2
import com.google.common.collect.ImmutableList
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore
import app.audio.SoundEffectPlayer
import com.galmefen.piano.keyboard.course.model.Task
import com.galmefen.piano.keyboard.home.HomeActivity
import com.galmefen.piano.keyboard.remoteText.model.RemoteText
import com.galmefen.piano.keyboard.tasks.summary.TaskSummaryFragment
import common.EmojiBackgroundLoader
import common.ViewAnimations
import constraints.LayoutConstraints
import app.crash2.CrashShield
import decoder.DecoderReuseResult
import drmevents.DrmEventDispatcher
import drmevents.DrmEventListener
import emoji.FontMetadataLoader
import emoji.LoadCallbackAdapter
import emoji.MetadataLoader
import emojicompat.DefaultConfigFactory
import emojicompat.LoaderCallback
import exoevents.ListenerEventDispatcher
import holders.ValueHolder
import iap.BillingClientWrapper
import iap.BillingHandler
import iap.BillingHelper
import iap.BillingInvocationHandler
import iap.BillingProxy
import iap.BillingQueryCallback
import iap.BillingWrapper
import iap.ReflectionUtils
import java.lang.reflect.Proxy
import java.util.concurrent.ThreadPoolExecutor
import kotlin.jvm.internal.Ref
import listeners.ListenerEntry
import logging.AppLogger
import mediasource.MediaLoadInfo
import mediasource.MediaPeriodRef
import mediasource.MediaSourceListener
import org.json.JSONArray
import org.json.JSONObject
import periodqueue.PeriodQueueTracker
import playeranalytics.FormatChangedEvent
import playeranalytics.PlaybackAnalyticsCollector
import renderevents.RendererEventForwarder
import score.TaskScore
import scoring.RemoteTextLookup
import tasklist.TaskItemAdapter
import transitions.TransitionEndListener
import viewtransition.BounceTransition
import viewtransition.TransitionManager
import viewtransition.TransitionSet

// Runs one of several deferred callbacks; [kind] selects which one and how the arguments are read.
class CallbackRunnable(val target: Any?, val arg1: Any?, val arg2: Any?, val kind: Int) : Runnable {
    /**
     * The casts in each branch must match what the caller passed for that kind; a mismatch throws
     * ClassCastException from run().
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Any kind outside 0 to 23, negative ones included, falls through to the else branch.
        when (kind) {
            0 -> {
                // Animates the summary layout into its final state and fills in the score remark.
                val fragment = target as TaskSummaryFragment
                // The runnable can run after the fragment is detached; then nothing is touched.
                if (fragment.isAdded) {
                    val rootView = fragment.rootView
                    val onTransitionEnd = CallbackAction(fragment, 1)
                    val transitionSet = TransitionSet()
                    transitionSet.setOrdering(0)
                    val vc = fragment.vc
                    val bounceTransition = BounceTransition()
                    bounceTransition.setDuration(200L)
                    bounceTransition.setInterpolator(OvershootInterpolator())
                    for (view in fragment.rootView.children) {
                        bounceTransition.targetIds.add(view.id)
                    }
                    // Ids in vc.animatedViewIds are excluded from the generic bounce.
                    bounceTransition.targetIds.removeAll(vc.animatedViewIds)
                    transitionSet.addTransition(bounceTransition)
                    transitionSet.addTransition(fragment.vc.bounceTransition)
                    transitionSet.addTransition(fragment.vc.fadeTransition)
                    transitionSet.addTransition(fragment.vc.slideTransition)
                    // The end listener runs a CallbackAction wrapping another CallbackAction bound
                    // to the fragment.
                    val endAction = CallbackAction(onTransitionEnd, 2)
                    transitionSet.addListener(TransitionEndListener(endAction, 0))
                    // Called before the constraint and visibility changes below, so those changes
                    // are animated by the set.
                    TransitionManager.beginDelayedTransition(rootView, transitionSet)
                    // Constraints from arg1 are only applied in academy or onboarding mode.
                    if (fragment.vc.isAcademyOrOnboarding()) {
                        (arg1 as LayoutConstraints).applyTo(fragment.rootView)
                    }
                    c_2.B(fragment.recyclerView, fragment.vc.isAcademyOrOnboarding())
                    val fragmentTaskSummaryBinding = arg2 as FragmentTaskSummaryBinding
                    val remarkTitle = fragmentTaskSummaryBinding.fragmentTSummaryRemarkTitle
                    c_2.A(remarkTitle, !fragment.vc.isAcademyOrOnboarding())
                    val viewController = fragment.vc
                    val scoreLevel = TaskScore.fromPercentage(viewController.task.score)
                    val key = RemoteTextLookup.scoringType("taskEndSubTitle1", viewController.task)
                    // With no scoring key the remark text is set to an empty string.
                    val rawText = if (key == null) {
                        ""
                    } else {
                        viewController.fillPlaceholders(
                            viewController.remoteTextManager.getText(RemoteText.Category.SCORING, key, scoreLevel)
                        )
                    }
                    fragmentTaskSummaryBinding.fragmentTSummaryRemarkText.text = rawText
                }
            }
            1 -> {
                val viewHolder = target as TaskSummaryViewHolder
                val view = viewHolder.itemView
                // With no context the item gets no animation and no sound.
                if (view.context != null) {
                    view.startAnimation(AnimationUtils.loadAnimation(view.context, 2130772023))
                    // The 200 ms fade and the 250 ms rotation of the icon start together. Only the
                    // rotation's end runs the chained action from arg2.
                    ViewAnimations.animateAlpha(viewHolder.completedIcon, 0.0f, 1.0f, 200L, AnimationEndAction(1))
                    ViewAnimations.rotateBy(viewHolder.completedIcon, 360.0f, 250L, CallbackAction(arg2 as CallbackAction, 4))
                    val soundFXManager = (arg1 as TaskSummaryAdapter).soundFXManager
                    soundFXManager.play(SoundEffectPlayer.Sound.TASK_CHECK)
                }
            }
            2 -> {
                val billingClientWrapper = target as Ref.ObjectRef<*>
                val billingClientVersion = arg1 as InAppPurchaseUtils.BillingClientVersion
                val context = arg2 as Context
                // Once CrashShield marks this class as crashing, the query is skipped entirely.
                // Any Throwable inside is handed to CrashShield instead of propagating.
                if (!CrashShield.isObjectCrashing(BillingHelper::class.java)) {
                    try {
                        (billingClientWrapper.element as BillingClientWrapper).queryPurchaseHistory(
                            InAppPurchaseUtils.IAPProductType.SUBS,
                            BillingQueryCallback(billingClientVersion, context, 1)
                        )
                    } catch (e: Throwable) {
                        CrashShield.handleThrowable(BillingHelper::class.java, e)
                    }
                }
            }
            3 -> {
                val billingProxy = target as BillingProxy
                val productType = arg1 as InAppPurchaseUtils.IAPProductType
                val completionHandler = arg2 as Runnable
                if (!CrashShield.isObjectCrashing(BillingProxy::class.java)) {
                    try {
                        // The listener is a dynamic proxy of the listener interface, built with
                        // that interface's own class loader. Its callbacks are routed to
                        // BillingInvocationHandler with the product type and completion handler.
                        val listener = Proxy.newProxyInstance(
                            billingProxy.purchaseHistoryResponseListenerClazz.classLoader,
                            arrayOf<Class<*>>(billingProxy.purchaseHistoryResponseListenerClazz),
                            BillingInvocationHandler(billingProxy, productType, completionHandler)
                        )
                        val billingClientClazz = billingProxy.billingClientClazz
                        val queryPurchaseHistoryAsyncMethod = billingProxy.queryPurchaseHistoryAsyncMethod
                        var billingClient: Any? = null
                        // If the instance is flagged or reading the client throws, billingClient
                        // stays null and the query below still runs with it.
                        if (!CrashShield.isObjectCrashing(billingProxy)) {
                            try {
                                billingClient = billingProxy.billingClient
                            } catch (e: Throwable) {
                                CrashShield.handleThrowable(billingProxy, e)
                            }
                        }
                        ReflectionUtils.invokeMethod(
                            billingClientClazz, queryPurchaseHistoryAsyncMethod, billingClient, productType.type, listener
                        )
                    } catch (e: Throwable) {
                        CrashShield.handleThrowable(BillingProxy::class.java, e)
                    }
                }
            }
            4 -> {
                val billingWrapper = target as BillingWrapper
                val productType = arg1 as InAppPurchaseUtils.IAPProductType
                val completionHandler = arg2 as Runnable
                if (!CrashShield.isObjectCrashing(BillingWrapper::class.java)) {
                    try {
                        val listener = Proxy.newProxyInstance(
                            billingWrapper.purchaseHistoryResponseListenerClazz.classLoader,
                            arrayOf<Class<*>>(billingWrapper.purchaseHistoryResponseListenerClazz),
                            BillingHandler(billingWrapper, arrayOf<Any>(productType, completionHandler))
                        )
                        val billingClientClazz = billingWrapper.billingClientClazz
                        val queryPurchaseHistoryAsyncMethod = billingWrapper.queryPurchaseHistoryAsyncMethod
                        var billingClient: Any? = null
                        // Same as above: billingClient stays null if the instance is flagged or
                        // the getter throws.
                        if (!CrashShield.isObjectCrashing(billingWrapper)) {
                            try {
                                billingClient = billingWrapper.billingClient
                            } catch (e: Throwable) {
                                CrashShield.handleThrowable(billingWrapper, e)
                            }
                        }
                        val queryParamsBuilderClazz = billingWrapper.queryParamsBuilderClazz
                        // Builds the query params reflectively: newBuilder(), setProductType(type), build().
                        var queryParams: Any? = null
                        if (!CrashShield.isObjectCrashing(billingWrapper)) {
                            try {
                                val builder = ReflectionUtils.invokeMethod(
                                    billingWrapper.queryParamsClazz, billingWrapper.newBuilderMethod, null
                                )
                                val typedBuilder = ReflectionUtils.invokeMethod(
                                    queryParamsBuilderClazz, billingWrapper.setProductTypeMethod, builder, productType.type
                                )
                                queryParams = ReflectionUtils.invokeMethod(
                                    queryParamsBuilderClazz, billingWrapper.buildMethod, typedBuilder
                                )
                            } catch (e: Throwable) {
                                CrashShield.handleThrowable(billingWrapper, e)
                            }
                        }
                        ReflectionUtils.invokeMethod(
                            billingClientClazz, queryPurchaseHistoryAsyncMethod, billingClient, queryParams, listener
                        )
                    } catch (e: Throwable) {
                        CrashShield.handleThrowable(BillingWrapper::class.java, e)
                    }
                }
            }
            5 -> {
                HomeActivity.handleLogoutFailure(target as HomeActivity, arg1 as Exception, arg2 as () -> Unit)
            }
            6 -> {
                val dispatcher = target as ListenerEventDispatcher
                (arg1 as MediaSourceListener).onLoadDataChanged(
                    dispatcher.windowIndex, dispatcher.mediaPeriod as MediaPeriodRef?, arg2 as MediaLoadInfo
                )
            }
            // onTaskClick may be null, in which case only the view is re-enabled. If the callback
            // throws, the view stays disabled.
            7 -> {
                val onTaskClick = (target as TaskItemAdapter).onTaskClick as ((Task) -> Unit)?
                onTaskClick?.invoke(arg1 as Task)
                (arg2 as View).isEnabled = true
            }
            8 -> {
                val reportManager = target as BiReportManager
                // Without a known clock offset the event is dropped, not queued. The message goes
                // to AppLogger when a collector is set, else to android Log.
                if (!reportManager.serverTime.isKnown) {
                    if (reportManager.context.get() != null) {
                        AppLogger.log.error("queue event failed can't queue event - no clock offset")
                    } else {
                        Log.e("a", "can't queue event - no clock offset")
                    }
                } else {
                    // Event time is device time corrected by the offset, for example 1,000,000 ms
                    // plus an offset of -250 gives 999,750 ms.
                    val eventTimeMillis = System.currentTimeMillis() + reportManager.serverTime.offsetMillis
                    val calendar = reportManager.calendar
                    calendar.timeInMillis = eventTimeMillis
                    val time = calendar.time
                    val event = arg1 as AnalyticsEvent
                    (event.params as AnalyticsEvent).put("eventTime", time)
                    val environment = arg2 as BiEventCollector
                    val commonParams = environment.buildBiPayload()
                    val builder = AnalyticsEvent(1)
                    // Common params go in first, then the event's own params.
                    builder.putAll(commonParams)
                    builder.putAll(event.params as AnalyticsEvent)
                    val payload = builder.json as JSONObject
                    (reportManager.biReport.items as JSONArray).put(payload)
                    val currentEnvironment = reportManager.context.get() as BiEventCollector?
                    if (currentEnvironment != null) {
                        // The last-event date is only stored when a collector is currently set;
                        // the queueing above happens either way.
                        currentEnvironment.userDefaults.lastBIEventDate = System.currentTimeMillis()
                        AppLogger.log.debug("event $event payload $payload")
                    }
                    // Flushes at once when the event is immediate or the queue has reached the
                    // configured maximum. Otherwise it schedules one flush only if none is
                    // pending, so later events join that flush. With a maximum of 10, a queue of 9
                    // after the put schedules a flush, and a queue of 10 flushes now.
                    if (!event.isImmediate() &&
                        (reportManager.biReport.items as JSONArray).length() < environment.settings.biMaxReportEvents
                    ) {
                        if (reportManager.reportTimer == null) {
                            reportManager.scheduleReport()
                        }
                    } else {
                        reportManager.sendReport()
                    }
                }
            }
            9 -> {
                val loader = target as EmojiBackgroundLoader
                val loaderCallback = arg1 as LoaderCallback
                val threadPoolExecutor = arg2 as ThreadPoolExecutor
                try {
                    // A missing font provider becomes a RuntimeException so it goes through the
                    // same failure path as load errors.
                    val config = DefaultConfigFactory.create(loader.context)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val fontMetadataLoader = config.metadataLoader as FontMetadataLoader
                    // The executor is assigned under the loader's lock before load() starts.
                    synchronized(fontMetadataLoader.lock) {
                        fontMetadataLoader.executor = threadPoolExecutor
                    }
                    (config.metadataLoader as MetadataLoader).load(LoadCallbackAdapter(loaderCallback, threadPoolExecutor))
                } catch (th: Throwable) {
                    loaderCallback.onFailed(th)
                    threadPoolExecutor.shutdown()
                }
            }
            10 -> {
                val container = target as ViewGroup
                val controller = arg2 as f_2
                // The view transition is ended before the controller is notified.
                container.endViewTransition(arg1 as View)
                controller.c.a.c(controller)
            }
            11 -> {
                val effectsController = arg2 as n_2
                val inFragment = (target as H0).c
                val outFragment = (arg1 as H0).c
                if (effectsController.o) {
                    outFragment.enterTransitionCallback
                } else {
                    inFragment.enterTransitionCallback
                }
            }
            12 -> {
                B0_2.j(arg1 as View, arg2 as Rect)
            }
            13 -> {
                AFa1uSDK.b(target as AFa1uSDK, arg1 as Context, arg2 as Intent)
            }
            14 -> {
                AFd1ySDK.a(target as AFd1ySDK, arg1 as Throwable, arg2 as String)
            }
            15 -> {
                AFj1rSDK.e(target as AFj1rSDK, arg1 as AFi1bSDK, arg2 as Runnable)
            }
            16 -> {
                val handler = target as b_2
                val request = arg1 as o_2
                val values = arg2 as Bundle
                try {
                    // l runs before t, so t only reports success after l returns. A
                    // FacebookException from l is passed to t with null values.
                    handler.l(request, values)
                    handler.t(request, values, null)
                } catch (e: FacebookException) {
                    handler.t(request, null, e)
                }
            }
            17 -> {
                val handler = target as z_2
                val request = arg1 as o_2
                val extras = arg2 as Bundle
                try {
                    // s runs only after l succeeds.
                    handler.l(request, extras)
                    handler.s(request, extras)
                } catch (e: FacebookServiceException) {
                    val requestError = e.requestError
                    handler.r(request, requestError.errorType, requestError.errorMessage, requestError.errorCode.toString())
                } catch (e: FacebookException) {
                    handler.r(request, null, e.message, null)
                }
            }
            18 -> {
                val player = target as i0
                val queue = (arg1 as C_2).g()
                val analyticsCollector = player.c
                val exoPlayer = analyticsCollector.player
                val queueTracker = analyticsCollector.queueTracker
                // The tracker keeps an immutable copy, not the queue instance passed in.
                queueTracker.mediaPeriodQueue = ImmutableList.copyOf(queue)
                // On an empty queue the playing and reading periods keep their previous values.
                if (!queue.isEmpty()) {
                    queueTracker.playingMediaPeriod = queue[0] as MediaPeriodRef
                    queueTracker.readingMediaPeriod = arg2 as MediaPeriodRef
                }
                // The current period is only computed when none is set yet; an existing value is
                // kept.
                if (queueTracker.currentPlayerMediaPeriod as MediaPeriodRef? == null) {
                    queueTracker.currentPlayerMediaPeriod = PeriodQueueTracker.findCurrentPlayerMediaPeriod(
                        exoPlayer,
                        queueTracker.mediaPeriodQueue as ImmutableList<*>,
                        queueTracker.playingMediaPeriod as MediaPeriodRef?,
                        queueTracker.period as I0_2
                    )
                }
                // Timelines are refreshed on every call, whether or not the queue was empty.
                queueTracker.updateMediaPeriodTimelines(exoPlayer.K())
            }
            19 -> {
                val analyticsCollector =
                    ((target as ListenerEntry).holder as ValueHolder).value as PlaybackAnalyticsCollector
                val pair = arg1 as Pair<*, *>
                // pair.first is the window index and pair.second the optional media period.
                analyticsCollector.onDrmSessionManagerError(pair.first as Int, pair.second as MediaPeriodRef?, arg2 as Exception)
            }
            20 -> {
                CrashlyticsCore.i(target as CrashlyticsCore, arg1 as Throwable, arg2 as Map<String, String>)
            }
            21 -> {
                val forwarder = target as RendererEventForwarder
                val analyticsCollector = forwarder.playerHolder.player.G
                val eventTime = analyticsCollector.readingEventTime()
                // This branch and the next differ only in the event id and the last argument of
                // FormatChangedEvent.
                analyticsCollector.sendEvent(
                    eventTime, 1017, FormatChangedEvent(eventTime, arg1 as N_2, arg2 as DecoderReuseResult?, 0)
                )
            }
            22 -> {
                val forwarder = target as RendererEventForwarder
                val analyticsCollector = forwarder.playerHolder.player.G
                val eventTime = analyticsCollector.readingEventTime()
                analyticsCollector.sendEvent(
                    eventTime, 1009, FormatChangedEvent(eventTime, arg1 as N_2, arg2 as DecoderReuseResult?, 1)
                )
            }
            23 -> {
                val dispatcher = target as DrmEventDispatcher
                (arg1 as DrmEventListener).onDrmSessionManagerError(
                    dispatcher.windowIndex, dispatcher.mediaPeriodId, arg2 as Exception
                )
            }
            else -> {
                // The transition starts before the text view is changed, so that change is
                // animated.
                TransitionManager.beginDelayedTransition(target as ConstraintLayout, arg1 as TransitionSet)
                c_2.B(arg2 as TextView, true)
            }
        }
    }
}
