package app.dispatch3

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.Pair
import android.view.View
import android.widget.EditText
import androidx.core.view.children
import anim.StaffFadeCallback
import audio.AudioSourceRequest
import com.facebook.appevents.AccessTokenAppIdPair
import com.facebook.appevents.AppEvent
import com.facebook.appevents.AppEventsLogger.FlushBehavior
import com.facebook.appevents.FlushReason
import com.galmefen.piano.keyboard.audio.AudioAPI
import com.galmefen.piano.keyboard.course.model.events.AudioEvent
import com.galmefen.piano.keyboard.course.model.events.HighlightEvent
import com.galmefen.piano.keyboard.course.model.events.NoteEvent
import com.galmefen.piano.keyboard.settings.InputSelectionActivity
import com.galmefen.piano.keyboard.settings.InputSelectionActivityVC.InputSourceType
import com.galmefen.piano.keyboard.staff.StaffLayout
import com.galmefen.piano.keyboard.tasks.keyboard.KeyboardTaskFragment
import com.galmefen.piano.keyboard.tasks.staff.StaffTaskFragmentAction
import java.util.ArrayList
import java.util.Date
import java.util.Timer
import java.util.concurrent.TimeUnit
import kotlin.text.Charsets
import listeners.TransitionEndListener
import app.staff.StaffChordView
import app.staff.StaffView

/**
 * Single Runnable that picks its work by taskType. target and argument are cast per branch, so a
 * mismatched pair throws ClassCastException when run, not when built.
 */
class DispatchRunnable(
    val taskType: Int,
    val target: Any?,
    val argument: Any?,
) : Runnable {

    override fun run() {
        when (taskType) {
            0 -> {
                val view = target as? View
                val activity = argument as InputSelectionActivity
                // A null target goes to finishWithTask. A non-null view must carry an
                // InputSourceType tag, or the cast throws.
                if (view != null && view.tag as InputSourceType == InputSourceType.ACOUSTIC) {
                    activity.requestAudioPermission()
                } else {
                    activity.finishWithTask()
                }
            }

            1 -> {
                val pending = target as s2.d_2
                val dispatcher = pending.d
                // Nothing is added when D is zero or the entry's c flag is set. H must be non-null
                // past this check, or the !! throws.
                if (dispatcher.D != 0 && !pending.c) {
                    val looper = dispatcher.H!!
                    pending.b = dispatcher.c(looper, pending.a, argument as com.google.android.exoplayer2.N_2, false)
                    dispatcher.B.add(pending)
                }
            }

            2 -> {
                AudioAPI.invokeOpen(target as AudioAPI, argument as AudioSourceRequest)
            }

            3 -> {
                val callbacks = target as ArrayList<Pair<w1.p_2, w1.v_2>>
                val pendingRequests = argument as w1.u_2
                // Every listener pair is notified before any refresh callback is processed.
                for (pair in callbacks) {
                    pair.first.a(pair.second)
                }
                for (callback in pendingRequests.d as ArrayList<w1.c_2>) {
                    val currentToken = callback.b
                    val refreshResult = callback.a
                    val permissionsCallSucceeded = callback.c
                    val permissions = callback.d
                    val declinedPermissions = callback.e
                    val expiredPermissions = callback.f
                    val tokenRefresher = callback.g
                    val token = refreshResult.c as String?
                    val expiresAt = refreshResult.a
                    val dataAccessExpiration = refreshResult.d as Long?
                    val graphDomain = refreshResult.e as String?
                    // The refreshing flag is cleared on every path, including failures
                    try {
                        val tokenHolder = w1.d_2.f
                        if (tokenHolder.K().c != null) {
                            val currentUserId = tokenHolder.K().c?.x
                            // Only apply the refresh while the same token user is still current
                            if (currentUserId === currentToken.x &&
                                (permissionsCallSucceeded.get() || token != null || expiresAt != 0)
                            ) {
                                var expires = currentToken.a
                                // Expiry priority: an absolute time in a, then b seconds from now,
                                // then the current expiry. For example, b = 3600 gives now +
                                // 3,600,000 ms.
                                if (refreshResult.a != 0) {
                                    // 1000L widens to Long. With a = 1,700,000,000, the result is
                                    // 1.7e12 ms, which would overflow an Int.
                                    expires = Date(refreshResult.a * 1000L)
                                } else if (refreshResult.b != 0) {
                                    expires = Date(refreshResult.b * 1000L + Date().time)
                                }
                                // Permission lists are replaced only when the permissions call
                                // succeeded. A null token or graph domain keeps the current value,
                                // and the refresh time is stamped with now.
                                val updatedToken = w1.b_2(
                                    token ?: currentToken.e_3,
                                    currentToken.w,
                                    currentToken.x,
                                    if (!permissionsCallSucceeded.get()) currentToken.b else permissions,
                                    if (!permissionsCallSucceeded.get()) currentToken.c else declinedPermissions,
                                    if (!permissionsCallSucceeded.get()) currentToken.d else expiredPermissions,
                                    currentToken.i,
                                    expires,
                                    Date(),
                                    if (dataAccessExpiration != null) Date(dataAccessExpiration * 1000L) else currentToken.y,
                                    graphDomain ?: currentToken.z,
                                )
                                tokenHolder.K().c(updatedToken, true)
                            }
                        }
                    } finally {
                        tokenRefresher.d.set(false)
                    }
                }
            }

            4 -> {
                val container = target as StaffLayout
                val staffGroup = container.staffGroup
                val staffActions = argument as StaffTaskFragmentAction
                for (view in staffGroup.children) {
                    val staffView = view as StaffView
                    val isFirst = view == j6.p_2.f(staffGroup.children)
                    y0.h0_2.b(staffView)
                    val fadeTransition = staffView.exitTransitionSet
                    // The 600 ms duration and the end listener are set before the transition is
                    // started.
                    fadeTransition.b = 600L
                    fadeTransition.V(
                        TransitionEndListener(StaffFadeCallback(isFirst, staffActions, 1), 0)
                    )
                    y0.h0_2.a(staffView, fadeTransition)
                    // Slide and fade-in targets are hidden at once, so they stay hidden through
                    // the exit transition.
                    for (target in staffView.slideTransition.targets) {
                        target.visibility = View.GONE
                    }
                    for (target in staffView.fadeInTransition.targets) {
                        target.visibility = View.GONE
                    }
                }
                // Started only after every child has its exit transition set up.
                staffGroup.fadeOutAnimator.start()
            }

            5 -> {
                val staffView = target as StaffView
                y0.h0_2.a(staffView, staffView.entryTransitionSet)
                val chordView = argument as StaffChordView
                chordView.visibility = View.VISIBLE
            }

            6 -> {
                val key = target as AccessTokenAppIdPair
                val event = argument as AppEvent
                // Returns without work when R1.a_2.b is true. Any Throwable goes to R1.a_2.a
                // instead of propagating.
                if (R1.a_2.b(x1.c_2::class.java)) return
                try {
                    val eventStore = x1.c_2.a
                    // The add holds the store's lock. The size read below is taken after the lock
                    // is released.
                    synchronized(eventStore) {
                        val sessionEvents = eventStore.d(key)
                        sessionEvents?.a(event)
                    }
                    // 101 or more stored events flush at once unless the flush behavior is
                    // EXPLICIT_ONLY. Otherwise one delayed flush is scheduled, and later events
                    // reuse it while c is non-null.
                    if (r0.e_2.I() != FlushBehavior.EXPLICIT_ONLY &&
                        x1.c_2.a.c() > 100
                    ) {
                        x1.c_2.d(FlushReason.EVENT_THRESHOLD)
                    } else if (x1.c_2.c == null) {
                        x1.c_2.c = x1.c_2.b.schedule(
                            x1.c_2.d, 15, TimeUnit.SECONDS
                        )
                    }
                } catch (t: Throwable) {
                    R1.a_2.a(x1.c_2::class.java, t)
                }
            }

            7 -> {
                val key = target as AccessTokenAppIdPair
                val events = argument as x1.k_2
                if (R1.a_2.b(x1.c_2::class.java)) return
                try {
                    x1.d_2.t(key, events)
                } catch (t: Throwable) {
                    R1.a_2.a(x1.c_2::class.java, t)
                }
            }

            8 -> {
                val context = target as Context
                val logger = argument as x1.e_2
                val params = Bundle()
                val kitClasses = arrayOf(
                    "com.facebook.core.Core",
                    "com.facebook.login.Login",
                    "com.facebook.share.Share",
                    "com.facebook.places.Places",
                    "com.facebook.messenger.Messenger",
                    "com.facebook.applinks.AppLinks",
                    "com.facebook.marketing.Marketing",
                    "com.facebook.gamingservices.GamingServices",
                    "com.facebook.all.All",
                    "com.android.billingclient.api.BillingClient",
                    "com.android.vending.billing.IInAppBillingService",
                )
                val kitParamKeys = arrayOf(
                    "core_lib_included",
                    "login_lib_included",
                    "share_lib_included",
                    "places_lib_included",
                    "messenger_lib_included",
                    "applinks_lib_included",
                    "marketing_lib_included",
                    "gamingservices_lib_included",
                    "all_lib_included",
                    "billing_client_lib_included",
                    "billing_service_lib_included",
                )
                // One bit per kit class that is present on the classpath
                var bitmask = 0
                // Bit i, kitClasses[i] and kitParamKeys[i] must stay aligned. If Core and Login
                // alone are present, the bitmask is 0b11 = 3. A missing class gets no parameter at
                // all, not a 0.
                for (i in kitClasses.indices) {
                    val className = kitClasses[i]
                    val paramKey = kitParamKeys[i]
                    try {
                        Class.forName(className)
                        params.putInt(paramKey, 1)
                        bitmask = bitmask or (1 shl i)
                    } catch (_: ClassNotFoundException) {
                    }
                }
                val prefs = context.getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE)
                val storedBitmask = prefs.getInt("kitsBitmask", 0)
                // The event is logged only when the set of kits changes. With no kits present, the
                // mask is 0 and matches the stored default, so nothing is logged.
                if (storedBitmask != bitmask) {
                    prefs.edit().putInt("kitsBitmask", bitmask).apply()
                    logger.g(params, "fb_sdk_initialize")
                }
            }

            12 -> {
                val view = target as View
                val watcher = argument as y1.d_2
                if (R1.a_2.b(y1.d_2::class.java)) return
                try {
                    // Only EditText views are passed to the watcher. Other views are ignored.
                    if (view is EditText) {
                        watcher.b(view)
                    }
                } catch (t: Throwable) {
                    R1.a_2.a(y1.d_2::class.java, t)
                }
            }

            13 -> {
                val eventName = target as String
                val bundle = argument as Bundle
                if (R1.a_2.b(z1.c_2::class.java)) return
                try {
                    val applicationContext = w1.n_2.a()
                    // A fresh logger is built for each call from the application context.
                    val sdkLogger = x1.e_2(applicationContext, null)
                    sdkLogger.d(eventName, bundle)
                } catch (t: Throwable) {
                    R1.a_2.a(z1.c_2::class.java, t)
                }
            }

            14 -> {
                val indexer = target as z1.j_2
                val indexingTask = argument as A5.a_2
                if (R1.a_2.b(z1.j_2::class.java)) return
                try {
                    try {
                        // The old timer is cancelled so only one schedule runs. Clearing d makes
                        // the next hash check send again.
                        indexer.c?.cancel()
                        indexer.d = null
                        val timer = Timer()
                        // Runs immediately, then every 1000 ms at a fixed rate.
                        timer.scheduleAtFixedRate(indexingTask, 0L, 1000L)
                        indexer.c = timer
                    } catch (e: Exception) {
                        // An Exception here is only logged. Other Throwables reach the outer
                        // handler.
                        Log.e(z1.j_2.e, "Error scheduling indexing job", e)
                    }
                } catch (t: Throwable) {
                    R1.a_2.a(z1.j_2::class.java, t)
                }
            }

            else -> {
                val query = target as String
                val indexer = argument as z1.j_2
                if (R1.a_2.b(z1.j_2::class.java)) return
                try {
                    // UTF-8 is explicit so the hash does not depend on the platform default
                    // charset.
                    val queryBytes = query.toByteArray(Charsets.UTF_8)
                    val queryHash = M1.I_2.w("MD5", queryBytes)
                    val loadedToken = x1.h_2.i()
                    // Skip sending a tree identical to the last one
                    if (queryHash != null && queryHash == indexer.d) return
                    // The hash is passed on with the request for the next duplicate check against
                    // d.
                    indexer.b(x1.b_2.a(query, loadedToken, w1.n_2.b()), queryHash)
                } catch (t: Throwable) {
                    R1.a_2.a(z1.j_2::class.java, t)
                }
            }
        }
    }
}
