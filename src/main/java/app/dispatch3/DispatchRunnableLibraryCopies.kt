/*
 * The parts taken out of DispatchRunnable.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 3-7 of the first commit's DispatchRunnable.kt
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.Pair

// lines 11-16 of the first commit's DispatchRunnable.kt
import anim.StaffFadeCallback
import audio.AudioSourceRequest
import com.facebook.appevents.AccessTokenAppIdPair
import com.facebook.appevents.AppEvent
import com.facebook.appevents.AppEventsLogger.FlushBehavior
import com.facebook.appevents.FlushReason

// lines 18-20 of the first commit's DispatchRunnable.kt
import com.galmefen.piano.keyboard.course.model.events.AudioEvent
import com.galmefen.piano.keyboard.course.model.events.HighlightEvent
import com.galmefen.piano.keyboard.course.model.events.NoteEvent

// lines 26-31 of the first commit's DispatchRunnable.kt
import java.util.ArrayList
import java.util.Date
import java.util.Timer
import java.util.concurrent.TimeUnit
import kotlin.text.Charsets
import listeners.TransitionEndListener

// lines 59-70 of the first commit's DispatchRunnable.kt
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


// lines 72-136 of the first commit's DispatchRunnable.kt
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
                            if (currentUserId == currentToken.x &&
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

// lines 174-403 of the first commit's DispatchRunnable.kt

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

            9 -> {
                val fragment = target as KeyboardTaskFragment
                fragment.getKbdTaskVC().highlight(fragment.getKeyboardView(), argument as HighlightEvent)
            }

            10 -> {
                val fragment = target as KeyboardTaskFragment
                fragment.getKbdTaskVC()
                val audioEvent = argument as AudioEvent
                val resource = audioEvent.resource
                // Falls back to an empty uid when the event has no resource.
                fragment.currentNoteEvent = resource?.uid ?: ""
                val taskVC = fragment.getKbdTaskVC()
                val audioResource = audioEvent.resource
                // No resource gives an empty path, which is still parsed into a Uri.
                val audioPath = if (audioResource == null) "" else taskVC.resourceManager.resolvePath(audioResource)
                val audioUri = Uri.parse(audioPath)
                val taskVC2 = fragment.getKbdTaskVC()
                // The value starts as "" rather than null. With no resource, subtitleUri is
                // non-null and setupSubtitles runs. A resource without localized subtitles yields
                // null, and subtitles are skipped.
                var subtitlePath: String? = ""
                val subResource = audioEvent.resource
                if (subResource != null) {
                    val resourceManager = taskVC2.resourceManager
                    val localizedSubtitlesPath = subResource.localizedSubtitlesPath
                    subtitlePath = if (localizedSubtitlesPath != null) {
                        resourceManager.storage.resourcesPath.toString() + localizedSubtitlesPath
                    } else {
                        null
                    }
                }
                val subtitleUri = subtitlePath?.let { Uri.parse(it) }
                // Old cues are cleared before the new media source replaces the previous one.
                fragment.getPlayerView().setCues(null)
                fragment.mediaSource = fragment.audioSource.createMediaSource(audioUri, subtitleUri)
                fragment.showReadyOnUi()
                if (subtitleUri != null) {
                    fragment.setupSubtitles()
                }
            }

            11 -> {
                val fragment = target as KeyboardTaskFragment
                val taskVC = fragment.getKbdTaskVC()
                val keyboardView = fragment.getKeyboardView()
                val noteEvent = argument as NoteEvent
                taskVC.highlight(keyboardView, noteEvent)
                fragment.getKbdTaskVC()
                val hintBubble = fragment.keyboardOverlay
                if (hintBubble != null) {
                    // Reveal the bubbles that belong to this note
                    val labels = j6.p_2.c(hintBubble.children) { bubble -> bubble.tag == noteEvent }
                    for (label in labels) {
                        label.setVisibility(View.VISIBLE)
                        // Revealed labels are also recorded in the overlay's labels list.
                        hintBubble.labels.add(label)
                    }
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
