/*
 * The parts taken out of LoginCoordinator.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 5-16 of the first commit's LoginCoordinator.kt
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import app.analytics.AppEvent
import app.analytics.AppEventLabel
import app.analytics.AppEventPayload

// lines 28-41 of the first commit's LoginCoordinator.kt
import app.support.AppLogger
import callbackregistry.CallbackRegistry
import callbackregistry.RequestCallback
import callbacks.FacebookCompletion
import com.facebook.FacebookActivity
import com.facebook.FacebookException
import com.facebook.internal.CallbackManagerImpl.RequestCodeOffset
import com.facebook.login.CodeChallengeMethod
import com.facebook.login.LoginClient
import com.google.android.exoplayer2.K_2
import com.google.android.exoplayer2.MediaSourceList.MediaSourceAndListener
import com.google.android.exoplayer2.MediaSourceList.MediaSourceHolder
import com.google.android.exoplayer2.PlaylistTimeline
import com.google.android.exoplayer2.Timeline

// lines 51-74 of the first commit's LoginCoordinator.kt
import app.crash2.CrashShield
import drawing.PathListener
import drm.DrmListenerAndHandler
import fbcore.IdTokenStore
import fbcore.SdkSettings
import fbcore.TokenStore
import listeners.ForwardingEventListener
import org.json.JSONException
import org.json.JSONObject
import playback.AnalyticsCollector
import playback.PlayerId
import session.Globals
import shared.CodeChallengeUtil
import shared.SharedFunctions
import source.BaseMediaSource
import source.DefaultShuffleOrder
import source.MaskingMediaPeriod
import source.MediaListenerAndHandler
import source.MediaPeriod
import transfer.TransferListener
import util.HandlerWrapper
import java.util.IdentityHashMap
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

// lines 99-390 of the first commit's LoginCoordinator.kt
        when (mode) {
            1 -> {
                val component = Globals.appComponent()
                courseManager = component.courseManagerProvider.get() as CourseViewModel?
                loginProviders = com.google.common.reflect.t_2(parseManager as ParseManager)
            }
            else -> {
                // Four slots, one per corner, in clockwise order: 0 top-right, 1 bottom-right, 2
                // bottom-left, 3 top-left.
                parseManager = arrayOfNulls<ShapePath>(4)
                courseManager = arrayOfNulls<Matrix>(4)
                settings = arrayOfNulls<Matrix>(4)
                selrovexManager = PointF()
                userDefaults = Path()
                launcher = Path()
                analyticsTracker = ShapePath()
                // Two-element scratch points, reused by buildOutline on every call.
                bridge = FloatArray(2)
                loginId = FloatArray(2)
                iapManager = Path()
                loginProviders = Path()
                loginInProgress = true
                for (i in 0 until 4) {
                    (parseManager as Array<ShapePath?>)[i] = ShapePath()
                    (courseManager as Array<Matrix?>)[i] = Matrix()
                    (settings as Array<Matrix?>)[i] = Matrix()
                }
            }
        }
    }

    // Keeps the playlist of media source holders for the player.
    constructor(
        refreshListener: K_2,
        analyticsCollector: AnalyticsCollector,
        eventHandler: HandlerWrapper,
        playerId: PlayerId
    ) {
        parseManager = playerId
        userDefaults = refreshListener
        bridge = DefaultShuffleOrder()
        // Keyed by identity, so periods match by reference.
        settings = IdentityHashMap<MediaPeriod, MediaSourceHolder>()
        selrovexManager = HashMap<Any, MediaSourceHolder>()
        courseManager = ArrayList<MediaSourceHolder>()
        loginProviders = analyticsCollector
        analyticsTracker = eventHandler
        // Holds entries only for holders that attachListeners has run on.
        launcher = HashMap<MediaSourceHolder, MediaSourceAndListener>()
        iapManager = HashSet<MediaSourceHolder>()
    }

    fun addMediaSources(index: Int, holders: ArrayList<MediaSourceHolder>, shuffleOrder: DefaultShuffleOrder): Timeline {
        if (!holders.isEmpty()) {
            bridge = shuffleOrder
            for (i in index until holders.size + index) {
                val holder = holders[i - index]
                val sourceHolders = courseManager as ArrayList<MediaSourceHolder>
                // Insertion positions must lie within 0..size. At i > 0, the holder at i - 1 is
                // either an existing one or the one inserted on the previous pass.
                if (i > 0) {
                    val previous = sourceHolders[i - 1]
                    val previousTimeline = previous.mediaSource.timeline
                    val previousFirstIndex = previous.firstWindowIndexInChild
                    // A holder's first window index is the previous holder's first index plus that
                    // holder's window count. For example, with window counts [2, 3] at offsets 0
                    // and 2, inserting a 4-window holder at 1 gives it offset 2, and the old
                    // holder at 1 moves to 6.
                    holder.firstWindowIndexInChild = previousTimeline.timeline.windowCount + previousFirstIndex
                    holder.isRemoved = false
                    holder.activeMediaPeriodIds.clear()
                } else {
                    holder.firstWindowIndexInChild = 0
                    holder.isRemoved = false
                    holder.activeMediaPeriodIds.clear()
                }
                val windowCount = holder.mediaSource.timeline.timeline.windowCount
                // This shift runs before the insert, so indices i and up still point at the
                // holders that will move one step right. Each of them moves forward by the
                // inserted holder's window count.
                for (j in i until sourceHolders.size) {
                    sourceHolders[j].firstWindowIndexInChild += windowCount
                }
                sourceHolders.add(i, holder)
                (selrovexManager as HashMap<Any, MediaSourceHolder>)[holder.uid] = holder
                if (loginInProgress) {
                    attachListeners(holder)
                    // When no media period is active anywhere, the prepared holder joins the
                    // enabled set for cleanupIdle. Otherwise its source is disabled straight away.
                    if ((settings as IdentityHashMap<MediaPeriod, MediaSourceHolder>).isEmpty()) {
                        (iapManager as HashSet<MediaSourceHolder>).add(holder)
                    } else {
                        val entry = (launcher as HashMap<MediaSourceHolder, MediaSourceAndListener>)[holder]
                        if (entry != null) {
                            val caller = entry.caller
                            (entry.mediaSource as BaseMediaSource).disable(caller)
                        }
                    }
                }
            }
        }
        return toResult()
    }

    /**
     * Writes the closed outline into path, rewinding it first. The first loop places the corners;
     * the second joins them with edges.
     */
    fun buildOutline(model: ShapeModel, interpolation: Float, bounds: RectF, listener: PathListener?, path: Path) {
        path.rewind()
        val overlapPath = userDefaults as Path
        overlapPath.rewind()
        val boundsPath = launcher as Path
        boundsPath.rewind()
        boundsPath.addRect(bounds, Path.Direction.CW)
        val edgeTransforms = settings as Array<Matrix>
        val cornerTransforms = courseManager as Array<Matrix>
        val cornerPaths = parseManager as Array<ShapePath>
        val point = bridge as FloatArray
        var i = 0
        while (i < 4) {
            val cornerSize = when (i) {
                1 -> model.bottomRightCornerSize
                2 -> model.bottomLeftCornerSize
                3 -> model.topLeftCornerSize
                else -> model.topRightCornerSize
            }
            val treatment = when (i) {
                1 -> model.bottomRightCorner
                2 -> model.bottomLeftCorner
                3 -> model.topLeftCorner
                else -> model.topRightCorner
            }
            val cornerPath = cornerPaths[i]
            treatment.getCornerPath(cornerPath, interpolation, cornerSize.getCornerSize(bounds))
            val next = i + 1
            // Rotation per slot is ((i + 1) % 4) * 90 degrees: slot 0 gets 90, slot 1 gets 180,
            // slot 2 gets 270 and slot 3 gets 0. This turns each corner's local path to face its
            // own corner of the bounds.
            val angle = (next % 4 * 90).toFloat()
            cornerTransforms[i].reset()
            val cornerPoint = selrovexManager as PointF
            when (i) {
                1 -> cornerPoint.set(bounds.right, bounds.bottom)
                2 -> cornerPoint.set(bounds.left, bounds.bottom)
                3 -> cornerPoint.set(bounds.left, bounds.top)
                else -> cornerPoint.set(bounds.right, bounds.top)
            }
            // The translation is set first and the rotation is pre-applied, so local points are
            // rotated about the origin and then moved to the corner point.
            cornerTransforms[i].setTranslate(cornerPoint.x, cornerPoint.y)
            cornerTransforms[i].preRotate(angle)
            val corner = cornerPaths[i]
            point[0] = corner.endX
            point[1] = corner.endY
            cornerTransforms[i].mapPoints(point)
            edgeTransforms[i].reset()
            // Each edge transform starts where its corner path ends, in shape space, and uses the
            // same angle. Edge i therefore runs from corner i toward corner i + 1.
            edgeTransforms[i].setTranslate(point[0], point[1])
            edgeTransforms[i].preRotate(angle)
            i = next
        }
        var index = 0
        while (index < 4) {
            val start = cornerPaths[index]
            point[0] = 0.0f
            point[1] = start.startY
            cornerTransforms[index].mapPoints(point)
            // The first corner starts the contour; each later corner is joined by a line from the
            // previous edge.
            if (index == 0) {
                path.moveTo(point[0], point[1])
            } else {
                path.lineTo(point[0], point[1])
            }
            cornerPaths[index].applyToPath(cornerTransforms[index], path)
            if (listener != null) {
                val shapePath = cornerPaths[index]
                val matrix = cornerTransforms[index]
                val drawable = listener.drawable as ShapeDrawable
                val incompatibleShadowOps = drawable.incompatibleShadowOps
                // Shadow slots 0 to 3 are corners and 4 to 7 are edges.
                incompatibleShadowOps.set(index, false)
                shapePath.addConnectingShadow(shapePath.endShadowAngle)
                // The matrix is copied because the transforms are reused on the next call.
                val transform = Matrix(matrix)
                val operations = ArrayList(shapePath.shadowOperations)
                drawable.cornerShadowOperations[index] = ShadowOperation(operations, transform)
            }
            val next = index + 1
            val nextIndex = next % 4
            val current = cornerPaths[index]
            point[0] = current.endX
            point[1] = current.endY
            cornerTransforms[index].mapPoints(point)
            val following = cornerPaths[nextIndex]
            val nextPoint = loginId as FloatArray
            nextPoint[0] = 0.0f
            nextPoint[1] = following.startY
            cornerTransforms[nextIndex].mapPoints(nextPoint)
            // The edge length is the distance from the end of corner i to the start of the next
            // corner, less 0.001 and never below zero. For example, ends at (10, 0) and (90, 0)
            // give 79.999, and corners that touch or overlap give 0.
            val edgeLength = Math.max(
                Math.hypot((point[0] - nextPoint[0]).toDouble(), (point[1] - nextPoint[1]).toDouble()).toFloat() - 0.001f,
                0.0f
            )
            val edgeStart = cornerPaths[index]
            point[0] = edgeStart.endX
            point[1] = edgeStart.endY
            cornerTransforms[index].mapPoints(point)
            if (index != 1 && index != 3) {
                Math.abs(bounds.centerY() - point[1])
            } else {
                Math.abs(bounds.centerX() - point[0])
            }
            val edgeShape = analyticsTracker as ShapePath
            // In local space, an edge starts at the origin facing 270 degrees and runs along x.
            edgeShape.reset(0.0f, 270.0f, 0.0f)
            edgeShape.lineTo(edgeLength, 0.0f)
            val edgePath = iapManager as Path
            edgePath.reset()
            edgeShape.applyToPath(edgeTransforms[index], edgePath)
            // Overlap checking runs only when the flag is set, which happens in the outline
            // constructor. An edge that meets either neighbouring corner is drawn as its own
            // contour in overlapPath and merged in at the end; every other edge is appended to the
            // main contour.
            if (loginInProgress && (intersects(edgePath, index) || intersects(edgePath, nextIndex))) {
                edgePath.op(edgePath, boundsPath, Path.Op.DIFFERENCE)
                point[0] = 0.0f
                point[1] = edgeShape.startY
                edgeTransforms[index].mapPoints(point)
                overlapPath.moveTo(point[0], point[1])
                edgeShape.applyToPath(edgeTransforms[index], overlapPath)
            } else {
                edgeShape.applyToPath(edgeTransforms[index], path)
            }
            if (listener != null) {
                val matrix = edgeTransforms[index]
                val drawable = listener.drawable as ShapeDrawable
                drawable.incompatibleShadowOps.set(index + 4, false)
                edgeShape.addConnectingShadow(edgeShape.endShadowAngle)
                val transform = Matrix(matrix)
                val operations = ArrayList(edgeShape.shadowOperations)
                drawable.edgeShadowOperations[index] = ShadowOperation(operations, transform)
            }
            index = next
        }
        path.close()
        overlapPath.close()
        // Path.op runs only when some edge was diverted, so shapes with no overlap skip the union.
        if (!overlapPath.isEmpty) {
            path.op(overlapPath, Path.Op.UNION)
        }
    }

    /**
     * Rebuilds every first window index as a running sum. Window counts [2, 3, 1] give offsets 0,
     * 2 and 5. An empty list returns Timeline.EMPTY without reading the shuffle order.
     */
    fun toResult(): Timeline {
        val sourceHolders = courseManager as ArrayList<MediaSourceHolder>
        if (sourceHolders.isEmpty()) {
            return Timeline.EMPTY
        }
        var firstWindowIndex = 0
        for (i in 0 until sourceHolders.size) {
            val holder = sourceHolders[i]
            holder.firstWindowIndexInChild = firstWindowIndex
            firstWindowIndex += holder.mediaSource.timeline.timeline.windowCount
        }
        return PlaylistTimeline(sourceHolders, bridge as DefaultShuffleOrder)
    }

    /**
     * Disables and drops enabled holders that have no active period. A holder with no entry is
     * still dropped.
     */
    fun cleanupIdle() {
        val iter = (iapManager as HashSet<MediaSourceHolder>).iterator()
        while (iter.hasNext()) {
            val holder = iter.next()
            if (holder.activeMediaPeriodIds.isEmpty()) {
                val entry = (launcher as HashMap<MediaSourceHolder, MediaSourceAndListener>)[holder]
                if (entry != null) {
                    val caller = entry.caller
                    (entry.mediaSource as BaseMediaSource).disable(caller)
                }
                iter.remove()
            }
        }

// lines 465-478 of the first commit's LoginCoordinator.kt
                // Instance callbacks take precedence over static ones. If neither matches the
                // request code, the result is dropped.
                val callback = (callbackManager.callbacks as Map<*, *>)[requestCode] as RequestCallback?
                if (callback != null) {
                    callback.onActivityResult(resultCodeValue, intent)
                    return
                }
                val staticCallback = synchronized(CallbackRegistry.lock) {
                    (CallbackRegistry.staticCallbacks as Map<*, *>)[requestCode] as RequestCallback?
                }
                if (staticCallback != null) {
                    staticCallback.onActivityResult(resultCodeValue, intent)
                    return
                }

// lines 536-666 of the first commit's LoginCoordinator.kt
                TokenStore.Companion.getInstance().setCurrentToken(null, true)
                Globals.setCurrentProfile(null)
                IdTokenStore.Companion.getInstance().setCurrentToken(null, true)
                val editor = loginManager.c.edit()
                // Turns off express login for this attempt.
                editor.putBoolean("express_login_allowed", false)
                editor.apply()

                val permissions = facebookProvider.permissions as List<String>?
                if (permissions != null) {
                    // Any publish or manage permission throws before anything is started.
                    for (permission in permissions) {
                        if (com.facebook.login.u_2.d(permission)) {
                            throw FacebookException(
                                "Cannot pass a publish or manage permission ($permission) to a request for read authorization"
                            )
                        }
                    }
                }
                val loginConfig = com.google.common.reflect.t_2(permissions)
                Log.w(
                    com.facebook.login.v_2.h,
                    "You're calling logging in Facebook with an activity supports androidx activity result APIs. Please follow our document to upgrade to new APIs to avoid overriding onActivityResult()."
                )
                // The S256 challenge is derived from the code verifier. If hashing throws
                // FacebookException, PLAIN is used and the verifier itself is sent as the
                // challenge.
                var method = CodeChallengeMethod.S256
                val codeChallenge: String = try {
                    CodeChallengeUtil.generateCodeChallenge(loginConfig.d as String, method)
                } catch (e: FacebookException) {
                    method = CodeChallengeMethod.PLAIN
                    loginConfig.d as String
                }
                val requestPermissions = (loginConfig.b as Set<*>).toSet()
                val applicationId = SdkSettings.applicationId()
                // Each attempt gets a fresh auth id.
                val authId = UUID.randomUUID().toString()
                val loginBehavior = loginManager.a
                val audience = loginManager.b
                val authType = loginManager.d
                val targetApp = loginManager.e
                val nonce = loginConfig.c as String
                val codeVerifier = loginConfig.d as String
                val request = com.facebook.login.o_2(
                    loginBehavior, requestPermissions, audience, authType, applicationId, authId, targetApp,
                    nonce, codeVerifier, codeChallenge, method
                )
                request.i = SharedFunctions.isAccessTokenActive()
                request.y = null
                request.z = false
                request.B = false
                request.C = false

                // Logging the start event is guarded by CrashShield, so a logger failure never
                // stops the login. A JSONException drops only the extras.
                val logger = com.facebook.login.u_2.a.c(activity)
                if (logger != null) {
                    val eventName = if (request.B) "foa_mobile_login_start" else "fb_mobile_login_start"
                    if (!CrashShield.isObjectCrashing(logger)) {
                        try {
                            val bundle = com.facebook.login.u_2.b(request.e)
                            try {
                                val extras = JSONObject()
                                extras.put("login_behavior", loginBehavior.toString())
                                extras.put("request_code", RequestCodeOffset.Login.toRequestCode())
                                extras.put("permissions", TextUtils.join(",", request.b))
                                extras.put("default_audience", request.c.toString())
                                extras.put("isReauthorize", request.i)
                                val facebookVersion = logger.c
                                if (facebookVersion != null) {
                                    extras.put("facebookVersion", facebookVersion)
                                }
                                val app = request.A
                                if (app != null) {
                                    extras.put("target_app", app.toString())
                                }
                                bundle.putString("6_extras", extras.toString())
                            } catch (e: JSONException) {
                            }
                            logger.b.r(bundle, eventName)
                        } catch (e: Throwable) {
                            CrashShield.handleThrowable(logger, e)
                        }
                    }
                }

                val lock = CallbackRegistry.lock
                val offset = RequestCodeOffset.Login
                val loginRequestCode = offset.toRequestCode()
                val staticCallback = com.facebook.login.t_2(loginManager)
                // The static callback is registered once under the lock; an existing entry is left
                // as it is.
                synchronized(lock) {
                    val staticCallbacks = CallbackRegistry.staticCallbacks as HashMap<Int, Any>
                    if (!staticCallbacks.containsKey(loginRequestCode)) {
                        staticCallbacks[loginRequestCode] = staticCallback
                    }
                }
                val loginIntent = Intent()
                loginIntent.setClass(SdkSettings.applicationContext(), FacebookActivity::class.java)
                loginIntent.action = request.a.toString()
                val requestBundle = Bundle()
                requestBundle.putParcelable("request", request)
                loginIntent.putExtra("com.facebook.LoginFragment:Request", requestBundle)
                var started = false
                // The activity starts only if FacebookActivity resolves. If it does not resolve,
                // or starting throws, the failure is reported and then thrown.
                if (SdkSettings.applicationContext().packageManager.resolveActivity(loginIntent, 0) != null) {
                    try {
                        activity.startActivityForResult(loginIntent, offset.toRequestCode())
                        started = true
                    } catch (e: ActivityNotFoundException) {
                    }
                }
                if (!started) {
                    val error = FacebookException(
                        "Log in attempt failed: FacebookActivity could not be started. Please make sure you added FacebookActivity to the AndroidManifest."
                    )
                    com.facebook.login.v_2.a(activity, LoginClient.Result.Code.ERROR, null, error, false, request)
                    throw error
                }

                val callbackManager = facebookProvider.callbackManager as CallbackRegistry?
                val resultCallback = FacebookCompletion(28, facebookProvider, handler)
                if (callbackManager == null) {
                    throw FacebookException("Unexpected CallbackManager, please use the provided Factory.")
                }
                val requestCode = RequestCodeOffset.Login.toRequestCode()
                val callback = com.facebook.login.s_2(loginManager, resultCallback)
                (callbackManager.callbacks as HashMap<Int, Any>)[requestCode] = callback

// lines 673-689 of the first commit's LoginCoordinator.kt
    fun releaseEntry(holder: MediaSourceHolder) {
        if (holder.isRemoved && holder.activeMediaPeriodIds.isEmpty()) {
            // The entry must exist, which means attachListeners ran for this holder; otherwise !!
            // throws. Release happens only after the holder is removed and has no active periods.
            val entry = (launcher as HashMap<MediaSourceHolder, MediaSourceAndListener>).remove(holder)!!
            val caller = entry.caller
            val mediaSource = entry.mediaSource as BaseMediaSource
            mediaSource.releaseSource(caller)
            val eventListener = entry.eventListener
            // Both removals use the one listener instance that attachListeners added to both
            // dispatchers.
            mediaSource.removeEventListener(eventListener)
            mediaSource.removeDrmEventListener(eventListener)
            (iapManager as HashSet<MediaSourceHolder>).remove(holder)
        }
    }


// lines 717-802 of the first commit's LoginCoordinator.kt
            val codeLabel = AppEventLabel(1234, 9)
            val messageLabel = AppEventLabel(errorMessage, 9)
            val error = AppEventPayload(codeLabel, messageLabel)
            val authTypeLabel = AppEventLabel(authType, 9)
            val flagLabel = AppEventLabel(autoFb, 9)
            val signIn = AppEventPayload(authTypeLabel, flagLabel, false)
            val event = AppEvent("signInError", 19)
            (event.properties as PropertyMap).put("error", error)
            (event.properties as PropertyMap).put("signin", signIn)
            SharedFunctions.logEvent(event)
        }
    }

    /**
     * The given path is replaced by its intersection with corner index in shape space. The method
     * returns true when that intersection has positive width and height.
     */
    fun intersects(path: Path, index: Int): Boolean {
        val cornerPath = loginProviders as Path
        cornerPath.reset()
        (parseManager as Array<ShapePath>)[index].applyToPath((courseManager as Array<Matrix>)[index], cornerPath)
        val bounds = RectF()
        path.computeBounds(bounds, true)
        cornerPath.computeBounds(bounds, true)
        path.op(cornerPath, Path.Op.INTERSECT)
        path.computeBounds(bounds, true)
        return !bounds.isEmpty || bounds.width() > 1.0f && bounds.height() > 1.0f
    }

    fun attachListeners(holder: MediaSourceHolder) {
        val mediaSource = holder.mediaSource
        val caller = com.google.android.exoplayer2.k0_2(this)
        val eventListener = ForwardingEventListener(this, holder, 17, false)
        (launcher as HashMap<MediaSourceHolder, MediaSourceAndListener>)[holder] =
            MediaSourceAndListener(mediaSource, caller, eventListener)
        val looper = Looper.myLooper()
        // Events are delivered on the calling thread's looper, or on the main looper when the
        // thread has none.
        val handler = Handler(looper ?: Looper.getMainLooper(), null)
        val eventDispatcher = mediaSource.eventDispatcher
        val listenerAndHandler = MediaListenerAndHandler()
        listenerAndHandler.handler = handler
        listenerAndHandler.listener = eventListener
        (eventDispatcher.listenerAndHandlers as CopyOnWriteArrayList<MediaListenerAndHandler>).add(listenerAndHandler)
        val drmLooper = Looper.myLooper()
        val drmHandler = Handler(drmLooper ?: Looper.getMainLooper(), null)
        val drmEventDispatcher = mediaSource.drmEventDispatcher
        val drmListenerAndHandler = DrmListenerAndHandler()
        drmListenerAndHandler.handler = drmHandler
        drmListenerAndHandler.listener = eventListener
        drmEventDispatcher.listenerAndHandlers.add(drmListenerAndHandler)
        // The entry is stored before prepareSource, so callbacks raised during preparation can
        // find it.
        mediaSource.prepareSource(caller, loginId as TransferListener?, parseManager as PlayerId)
    }

    fun removeItem(period: MediaPeriod) {
        val byPeriod = settings as IdentityHashMap<MediaPeriod, MediaSourceHolder>
        // The period must be registered here; otherwise !! throws.
        val holder = byPeriod.remove(period)!!
        holder.mediaSource.releasePeriod(period)
        holder.activeMediaPeriodIds.remove((period as MaskingMediaPeriod).id)
        // Idle cleanup runs only while other periods are still active.
        if (!byPeriod.isEmpty()) {
            cleanupIdle()
        }
        releaseEntry(holder)
    }

    fun removeRange(fromIndex: Int, toIndex: Int) {
        // Removal walks from the top index down, so the lower indices still to be removed do not
        // move.
        for (i in toIndex - 1 downTo fromIndex) {
            val sourceHolders = courseManager as ArrayList<MediaSourceHolder>
            val holder = sourceHolders.removeAt(i)
            (selrovexManager as HashMap<Any, MediaSourceHolder>).remove(holder.uid)
            // Later holders move back by the removed window count. With counts [2, 3, 1], removing
            // index 1 moves the last holder from offset 5 to 2.
            val shift = -holder.mediaSource.timeline.timeline.windowCount
            for (j in i until sourceHolders.size) {
                sourceHolders[j].firstWindowIndexInChild += shift
            }
            holder.isRemoved = true
            if (loginInProgress) {
                releaseEntry(holder)
            }
