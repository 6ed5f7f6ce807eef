/*
 * The parts taken out of CallbackRunnable.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 19-28 of the first commit's CallbackRunnable.kt
import androidx.fragment.app.B0_2
import androidx.fragment.app.H0
import androidx.fragment.app.f_2
import androidx.fragment.app.n_2
import bi.BiEnvironment
import binding.FragmentTaskSummaryBinding
import com.appsflyer.internal.AFa1uSDK
import com.appsflyer.internal.AFd1ySDK
import com.appsflyer.internal.AFi1bSDK
import com.appsflyer.internal.AFj1rSDK

// lines 30-35 of the first commit's CallbackRunnable.kt
import com.facebook.FacebookException
import com.facebook.FacebookServiceException
import com.facebook.appevents.iap.InAppPurchaseUtils
import com.facebook.login.b_2
import com.facebook.login.o_2
import com.facebook.login.z_2

// lines 37-43 of the first commit's CallbackRunnable.kt
import com.google.android.exoplayer2.I0_2
import com.google.android.exoplayer2.N_2
import com.google.android.exoplayer2.i0
import com.google.common.collect.C_2
import com.google.common.collect.ImmutableList
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore
import com.galmefen.piano.keyboard.audio.SoundFXManager

// lines 48-74 of the first commit's CallbackRunnable.kt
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
import json.JsonBuilder
import kotlin.jvm.internal.Ref
import listeners.ListenerEntry

// lines 76-78 of the first commit's CallbackRunnable.kt
import mediasource.MediaLoadInfo
import mediasource.MediaPeriodRef
import mediasource.MediaSourceListener

// lines 162-265 of the first commit's CallbackRunnable.kt
                    ViewAnimations.animateAlpha(viewHolder.completedIcon, 0.0f, 1.0f, 200L, AnimationEndAction(1))
                    ViewAnimations.rotateBy(viewHolder.completedIcon, 360.0f, 250L, CallbackAction(arg2 as CallbackAction, 4))
                    val soundFXManager = (arg1 as TaskSummaryAdapter).soundFXManager
                    soundFXManager.play(SoundFXManager.Sound.TASK_CHECK)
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

// lines 271-276 of the first commit's CallbackRunnable.kt
            6 -> {
                val dispatcher = target as ListenerEventDispatcher
                (arg1 as MediaSourceListener).onLoadDataChanged(
                    dispatcher.windowIndex, dispatcher.mediaPeriod as MediaPeriodRef?, arg2 as MediaLoadInfo
                )
            }

// lines 329-345 of the first commit's CallbackRunnable.kt
                        reportManager.flush()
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

// lines 347-350 of the first commit's CallbackRunnable.kt
                    (config.metadataLoader as MetadataLoader).load(LoadCallbackAdapter(loaderCallback, threadPoolExecutor))
                } catch (th: Throwable) {
                    loaderCallback.onFailed(th)
                    threadPoolExecutor.shutdown()

// lines 353-469 of the first commit's CallbackRunnable.kt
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
