package app.dispatch2

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.L_2
import androidx.transition.TransitionManager
import animation.AnimationEndListener
import animation.ProgressAnimation
import app.callbacks.AnimatorCallback
import app.core.DisplayUtils
import app.dispatch.ConnectionTask
import app.login.LoginCoordinator
import app.ui.binding.ActionRowBinding
import app.update2.PopupPresenter
import callbacks.ViewCallback
import campaign.CampaignAttributionListener
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.common.ActivityInitiator
import com.galmefen.piano.keyboard.common.TopMessageView
import com.galmefen.piano.keyboard.config.ConfigFile
import com.galmefen.piano.keyboard.course.model.events.TextEvent
import com.galmefen.piano.keyboard.home.HomeActivity
import com.galmefen.piano.keyboard.inappupdate.InAppUpdateProtocol
import com.galmefen.piano.keyboard.lessons.summary.LessonSummaryFragment
import com.galmefen.piano.keyboard.login.LoginActivity
import com.galmefen.piano.keyboard.login.LoginResult
import com.galmefen.piano.keyboard.settings.InputSelectionActivity
import com.galmefen.piano.keyboard.splash.SplashActivity
import com.galmefen.piano.keyboard.tasks.keyboard.KeyboardTaskFragment
import com.galmefen.piano.keyboard.tasks.player.TaskPlayerActivity
import com.galmefen.piano.keyboard.tasks.player.TaskPlayerCallback
import com.galmefen.piano.keyboard.tasks.player.pausemenu.PauseMenuFragment
import com.galmefen.piano.keyboard.tasks.summary.TaskSummaryFragment
import kotlin.jvm.internal.Ref
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNames
import kotlinx.serialization.json.internal.JsonException
import lessons.flow.LessonItemState
import lessons.flow.LessonViewHolder
import lessons.flow.StartLessonArgs
import logging.AppLogger
import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Http2Connection
import okhttp3.internal.http2.Http2Stream
import okhttp3.internal.http2.Settings
import okhttp3.internal.platform.Platform
import org.json.JSONObject
import scheduler.QueueScheduler
import java.io.IOException

/**
 * Runs one of several unrelated actions chosen by kind. The target and argument must have the
 * exact types cast in that branch, or a ClassCastException is thrown. Any kind not listed,
 * including negatives, falls through to the friend-invite retry.
 */
class ActionDispatcher(
    val kind: Int,
    val target: Any?,
    val argument: Any?,
) : () -> Any? {

    @Suppress("UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN", "DEPRECATION")
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val fragment = target as TaskSummaryFragment
                val adapterItem = argument as TaskSummaryItem
                val layoutManager = fragment.layoutManager
                // The scroll to nextId is requested before the smooth-scroll flag is updated from
                // the item.
                layoutManager.p0(adapterItem.nextId)
                layoutManager.smoothScrollEnabled = adapterItem.isSmoothScrollEnabled()
                Unit
            }
            1 -> {
                val activity = target as HomeActivity
                val intent = argument as Intent?
                val bundle = intent?.extras
                // A missing extra or a non-String value yields null, which skips the lesson jump,
                // and so does an empty id.
                val obj = bundle?.get("navIntoLessonId")
                val str = obj as? String
                val defaultDestinationId = 2131362326
                if (str != null && str.length != 0) {
                    val courseManager = activity.courseManager
                    val lesson = courseManager.findLesson(str)
                    if (lesson != null) {
                        val startLessonArgs = StartLessonArgs(str, false)
                        val navController = activity.navController
                        val lastNavEntry = navController.currentBackStackEntry
                        val entryToLast = lastNavEntry?.destination
                        val destinationId = entryToLast?.id
                        // The lesson is opened only while the current destination is the default
                        // one, so another screen is never replaced by it.
                        if (destinationId == 2131362326) {
                            activity.navController.navigate(startLessonArgs)
                        }
                    }
                }
                val bundle2 = intent?.extras
                val obj2 = bundle2?.get("navToDestId")
                // A missing or non-Int extra becomes null, and null is then compared against the
                // current destination id.
                val num = obj2 as? Int
                val navController2 = activity.navController
                val lastNavEntry2 = navController2.currentBackStackEntry
                val entryToLast2 = lastNavEntry2?.destination
                val id = entryToLast2?.id
                // Navigate only when the requested destination is not already shown
                if (id != num) {
                    // With no requested id, navigation falls back to the default destination.
                    val ud = num ?: defaultDestinationId
                    activity.navController.navigate(ud, null, null)
                }
                Unit
            }
            2 -> {
                val source = target as Http2Connection
                val stream = argument as Http2Stream
                try {
                    // A listener failure must not escape into the connection code that called it.
                    // Only the affected stream is closed, with PROTOCOL_ERROR.
                    source.listener.onStream(stream)
                } catch (iOException: IOException) {
                    val platform = Platform.get()
                    val connectionName = source.connectionName
                    val joined = "Http2Connection.Listener failure for $connectionName"
                    platform.j(4, joined, iOException)
                    // Closing the stream can itself throw, and that second failure is dropped so
                    // the original one stays the logged cause.
                    try {
                        val httpErrorCode = ErrorCode.PROTOCOL_ERROR
                        stream.close(httpErrorCode, iOException)
                    } catch (ignored: IOException) {
                        // Ignore
                    }
                }
                Unit
            }
            3 -> {
                val connectionTask = target as ConnectionTask
                val http2Settings = argument as Settings
                val ref_httpSettings = Ref.ObjectRef<Settings>()
                val source = connectionTask.source as Http2Connection
                var delta = 0L
                var streamsToUpdate: Array<Http2Stream>? = null
                val writer = source.writer
                // Locks are taken as writer then connection. The settings ack is written while the
                // writer lock is still held, so no other frame is written between the settings
                // change and its ack.
                synchronized(writer) {
                    synchronized(source) {
                        // Merge the new settings into the current peer settings
                        val peerSettings = source.peerSettings
                        // Settings absent from the incoming frame keep their previous peer values,
                        // because the new settings are merged over a copy of the old ones.
                        val http2Settings2 = Settings()
                        http2Settings2.merge(peerSettings)
                        http2Settings2.merge(http2Settings)
                        ref_httpSettings.element = http2Settings2
                        // Only the change in initial window size matters here. For example, a
                        // change from 65535 to 131070 gives a delta of 65535 for every open
                        // stream.
                        delta = http2Settings2.initialWindowSize.toLong() - peerSettings.initialWindowSize
                        if (delta != 0L && !source.streams.isEmpty()) {
                            // The open streams are copied while the lock is held, so the window
                            // update below can run without the connection lock.
                            streamsToUpdate = source.streams.values.toTypedArray()
                        }
                        val settings = ref_httpSettings.element
                        source.peerSettings = settings
                        val settingsQueue = source.settingsListenerQueue
                        val connectionName = source.connectionName
                        val sb = StringBuilder()
                        sb.append(connectionName)
                        sb.append(" onSettings")
                        val string = sb.toString()
                        // The settings are passed through the ObjectRef, and the listener is
                        // notified on the settings queue, off this thread.
                        QueueScheduler.execute(settingsQueue, string, ActionDispatcher(4, source, ref_httpSettings))
                    }
                    try {
                        val writer2 = source.writer
                        val settings2 = ref_httpSettings.element
                        writer2.applyAndAckSettings(settings2)
                    } catch (iOException: IOException) {
                        val httpErrorCode = ErrorCode.PROTOCOL_ERROR
                        // A failed ack closes the whole connection with PROTOCOL_ERROR on both
                        // sides.
                        source.close(httpErrorCode, httpErrorCode, iOException)
                    }
                }
                val streams = streamsToUpdate
                if (streams != null) {
                    val len = streams.size
                    for (i in 0 until len) {
                        val element = streams[i]
                        synchronized(element) {
                            // Grow the stream's write window and wake up waiting writers
                            element.writeBytesMaximum += delta
                            // A negative delta only shrinks the window. Waiting writers are woken
                            // only when the window grows, since only then can they proceed.
                            if (delta > 0L) {
                                (element as java.lang.Object).notifyAll()
                            }
                        }
                    }
                }
                Unit
            }
            4 -> {
                val source = target as Http2Connection
                val ref_httpSettings = argument as Ref.ObjectRef<Settings>
                val listener = source.listener
                // Runs on the settings listener queue with the merged settings that were built
                // under the connection lock.
                listener.onSettings(source, ref_httpSettings.element)
                Unit
            }
            5 -> {
                val viewHolder = target as LessonViewHolder
                val itemState = argument as LessonItemState
                val lesson = itemState.lesson
                // The connecting-line image alternates between two drawables by lesson number
                // parity.
                val isEven = if (lesson.number % 2 == 0) true else false
                if (isEven) {
                    viewHolder.connectingLine.setImageResource(2131231224)
                } else {
                    viewHolder.connectingLine.setImageResource(2131231225)
                }
                val iconResId = itemState.iconResId
                val imageView = viewHolder.connectingLineMask
                imageView.setImageResource(iconResId)
                val rect1 = android.graphics.Rect()
                imageView.getLocalVisibleRect(rect1)
                val rect2 = android.graphics.Rect(rect1)
                val rect3 = android.graphics.Rect(rect1)
                // The animation runs from a zero-width rect to the full visible width. For
                // example, a visible rect of 0..300 animates right from 0 to 300.
                rect2.right = 0
                rect3.right = rect1.width()
                // The animated property name comes from a string resource, so it must match a
                // setter on the image view.
                val string = imageView.context.getString(2131952090)
                val objectAnim = android.animation.ObjectAnimator.ofObject(
                    imageView, string, android.animation.RectEvaluator(), rect2, rect3
                )
                objectAnim.duration = 700L
                objectAnim.startDelay = 0L
                objectAnim.addListener(AnimatorCallback(imageView, 2))
                objectAnim.start()
                Unit
            }
            6 -> {
                val fragment = target as LessonSummaryFragment
                val view = fragment.rootView
                val transition = LessonSummaryFragment.createEnterTransition()
                // The transition has to begin before the callback changes the view, or the changes
                // will not be animated.
                TransitionManager.beginDelayedTransition(view, transition)
                val consumer = argument as ViewCallback
                consumer.accept(fragment.rootView)
                Unit
            }
            7 -> {
                val logger = AppLogger.logger
                logger.log("Chose retry sync new user.")
                val loginCoordinator = target as LoginCoordinator
                val bridge = loginCoordinator.bridge
                // The bridge may be null, which skips the loader, but if it is present it must be
                // a LoginActivity.
                val loginActivity = bridge as LoginActivity?
                if (loginActivity != null) {
                    loginActivity.showLoader()
                }
                val result = argument as LoginResult
                val provider = result.provider
                // Without a provider, only the loader is shown and no sync is started.
                if (provider != null) {
                    val completionHandler = result.completion
                    loginCoordinator.syncAccount(completionHandler, provider)
                }
                Unit
            }
            8 -> {
                val configFile = target as ConfigFile
                val jsonObject = argument as JSONObject
                // Unlike the other branches, this one returns the result of the config update.
                configFile.parseCampaignConfig(jsonObject)
            }
            9 -> {
                val activity = target as TaskPlayerActivity
                val progressBar = activity.taskProgressBar
                val progress = activity.taskProgressBar.progress
                val max = progressBar.max
                val taskPlayerCallback = argument as TaskPlayerCallback
                // When the bar is full, it first animates from its progress to the time left over
                // 1200 ms, and the callback runs after the animation ends. Otherwise the callback
                // runs right away.
                if (progress == max) {
                    val progressBar = activity.taskProgressBar
                    val f = progressBar.progress.toFloat()
                    val timeLeft = activity.timeLeftSeconds
                    val timeLeftF = timeLeft.toFloat()
                    val progressAnim = ProgressAnimation(progressBar, f, timeLeftF)
                    val adapter = TaskPlayerCallback(taskPlayerCallback, 2)
                    val listener = AnimationEndListener(adapter)
                    progressAnim.setAnimationListener(listener)
                    progressAnim.setDuration(1200L)
                    progressAnim.interpolator = android.view.animation.LinearInterpolator()
                    val androidView = activity.taskProgressBar
                    androidView.startAnimation(progressAnim)
                } else {
                    taskPlayerCallback.invoke()
                }
                Unit
            }
            10 -> {
                val binding = target as ActionRowBinding
                val toolsBinding = binding.contentBinding
                val contentRoot = toolsBinding.root
                val contentVisibility = contentRoot.visibility
                val fragment = argument as PauseMenuFragment
                // A visibility of 0 is View.VISIBLE. Each branch undoes the innermost visible
                // layer: it applies troubleshoot settings, leaves a sub menu, or resumes.
                if (contentVisibility == 0) {
                    fragment.applyTroubleShootSettings()
                } else {
                    val modeBinding = binding.modeBinding
                    val modeRoot = modeBinding.root
                    val modeVisibility = modeRoot.visibility
                    if (modeVisibility == 0) {
                        // Return from a sub menu to the main pause menu
                        val btnBinding = fragment.binding
                        val modeBtnRoot = btnBinding.contentBinding.root
                        com.bumptech.glide.c_2.B(modeBtnRoot, false)
                        val advancedBtnRoot = btnBinding.modeBinding.root
                        com.bumptech.glide.c_2.B(advancedBtnRoot, false)
                        val normalBtnRoot = btnBinding.containerPauseMenu
                        com.bumptech.glide.c_2.B(normalBtnRoot, true)
                        val normalRgtRoot = btnBinding.btnResume
                        com.bumptech.glide.c_2.B(normalRgtRoot, true)
                    } else {
                        val closeBinding = binding.btnResume
                        // Resuming goes through the button click so that it takes the same path as
                        // a user tap.
                        closeBinding.performClick()
                    }
                }
                Unit
            }
            11 -> {
                val mgr = target as PopupPresenter
                val selrovexManager = mgr.selrovexManager
                val navigationController = mgr.navigationController
                selrovexManager.openSelrovex(argument as Activity, navigationController, true)
                Unit
            }
            12 -> {
                val mgr = target as PopupPresenter
                val selrovexManager = mgr.selrovexManager
                val navigationController = mgr.navigationController
                selrovexManager.openSelrovex(argument as L_2, navigationController, false)
                Unit
            }
            13 -> {
                val map = LinkedHashMap<String, Int>()
                val json = argument as Json
                val ds = target as SerialDescriptor
                kotlinx.serialization.json.internal.i.m(ds, json)
                val elsCount = ds.elementsCount
                for (i in 0 until elsCount) {
                    val annotations = ds.getElementAnnotations(i)
                    val iter = annotations.iterator()
                    var seq: Sequence<JsonNames>? = null
                    for (elem in iter) {
                        if (elem is JsonNames) {
                            if (seq == null) {
                                seq = arrayOf<JsonNames>().asSequence()
                            }
                            seq = (seq as Sequence<JsonNames>) + elem
                        }
                    }
                    // An element that carries more than one JsonNames annotation yields null here,
                    // so its alternative names are not registered.
                    val annotation = seq?.singleOrNull { true }
                    val sequence = annotation?.names
                    if (sequence != null) {
                        val namEnu = sequence.iterator()
                        while (namEnu.hasNext()) {
                            val alternativeName = namEnu.next()
                            // The message labels clashing names as enum values or properties
                            // according to the descriptor's kind.
                            val hasAnnotation = (ds.kind == SerialKind.ENUM)
                            val type = if (hasAnnotation) "enum value" else "property"
                            // A name may map to only one element. A repeated alternative name
                            // throws and reports both elements.
                            if (map.containsKey(alternativeName)) {
                                val entryName2 = ds.getElementName(i)
                                val entryName = ds.getElementName(map.getValue(alternativeName))

                                throw JsonException(("The suggested name '" + alternativeName + "' for " + type + " " + entryName2 + " is already one of the names for " + type + " " + entryName + " in " + ds))
                            }
                            map.put(alternativeName, i)
                        }
                    }
                }
                // When no element has alternative names, the shared empty map is returned instead
                // of the new one.
                if (map.isEmpty()) emptyMap<String, Int>() else map
            }
            14 -> {
                (target as InputSelectionActivity).hideOptionsAndScroll(argument as View)
                Unit
            }
            15 -> {
                val activity = target as SplashActivity
                val result = argument as InAppUpdateProtocol.NewVersionAlertResult
                // Only CONTINUE leads on toward home. Any other result leaves the splash screen as
                // it is.
                if (result == InAppUpdateProtocol.NewVersionAlertResult.CONTINUE) {
                    if (PAApp.isInForeground) {
                        val lg = AppLogger.logger
                        lg.setTag("SplashActivity")
                        val isAppResumed = PAApp.isInForeground
                        val msg = "app is in foreground, navigate to home. [isAppResumed: " + isAppResumed + "]"
                        lg.log(msg)
                        activity.startHomeActivity(ActivityInitiator.LAUNCHER, activity)
                    } else {
                        val lg = AppLogger.logger
                        lg.setTag("SplashActivity")
                        val isAppResumed = PAApp.isInForeground
                        val msg = "app is in background, won't start home screen until resumed. [isAppResumed: " + isAppResumed + "]"
                        lg.log(msg)
                    }
                }
                Unit
            }
            16 -> {
                val fragment = target as KeyboardTaskFragment
                val playerActivity = fragment.taskPlayerActivity
                if (playerActivity != null) {
                    val event = argument as TextEvent
                    val localizedText = event.resource?.localizedText
                    val icon = event.icon
                    val style = TopMessageView.Style.KEYBOARD_TASK
                    val dismiss = event.dismiss
                    // The message stays at y 0 when the fragment's view has not been created yet.
                    var y = 0
                    if (fragment.view != null) {
                        val container = fragment.taskKeyboardViewContainer
                        val containerTop = container.top
                        y = containerTop
                    }
                    // The height stays null when the fragment has no context.
                    var heightDp: Float? = null
                    val context = fragment.context
                    if (context != null) {
                        // Half of the space between the keyboard container and the bottom of the screen
                        val displaySize = DisplayUtils.getDisplaySize(context)
                        val screenY = displaySize.y
                        val container2 = fragment.taskKeyboardViewContainer
                        val containerTop2 = container2.top
                        // For example, a screen height of 2000 px with the container top at 1200
                        // px gives 800 px, which halves to 400.
                        val heightPx = screenY - containerTop2
                        val heightPxF = heightPx.toFloat()
                        heightDp = heightPxF / 2.0f
                    }
                    androidx.privacysandbox.ads.adservices.java.internal.a_2.D(playerActivity, localizedText, icon, style, dismiss,
                            y, heightDp, 16)
                }
                Unit
            }
            else -> {
                val logger = AppLogger.logger
                logger.setTag("AppsFlyerManager")
                logger.log("retrying claim friend invite after getting userId and config.")
                val campaignAttributionListener = target as CampaignAttributionListener
                val resendData = argument as Map<String, Any?>
                campaignAttributionListener.claimReferral(resendData)
                Unit
            }
        }
    }
}
