package lessons.flow

import android.util.Pair
import app.analytics3.LoginResult
import app.alert.AlertSettingsWrapper
import logging.AppLogger
import app.login.LoginCoordinator
import app.login.LoginProviders
import app.result.ResultDispatcher
import app.result.ResultHolder
import app.event.EventPayload
import app.event.EventListener
import app.callback.CallbackEntry
import app.callback.EntryAction
import com.galmefen.piano.keyboard.lessons.LessonsFragment
import java.io.Serializable
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Kind selects the job. The secondary constructors only reorder their arguments, and the fragment
 * and action form always builds kind 0.
 */
class LessonsDelayedTask private constructor(val kind: Int, val level: Int, val data1: Any?, val data2: Any?) : Runnable {
    constructor(data1: Any?, data2: Any?, level: Int, kind: Int) : this(kind, level, data1, data2)
    constructor(data1: Any?, level: Int, data2: Any?, kind: Int) : this(kind, level, data1, data2)
    constructor(level: Int, fragment: LessonsFragment, action: LessonsRevealAction) : this(0, level, fragment, action)

    override fun run() {
        val i = level
        val obj = data2
        val obj1 = data1
        when (kind) {
            0 -> {
                val logger = AppLogger.tree
                logger.tag("LessonsFragment")
                logger.debug("revealProgressToLesson: level index: $i")

                (obj1 as LessonsFragment).smoothScrollToLevel(i, 3.5f)

                val vc = obj1.vc
                // The flag is cleared before the action runs, so later kind 1 reveals skip the
                // scroll and show the popup directly.
                vc.userDefaults.shouldAnimateUserPianoExperiencePreview = false
                (obj as LessonsRevealAction).invoke()
            }

            1 -> {
                val loginCoordinator = (obj1 as AlertSettingsWrapper).coordinator as LoginCoordinator
                val pair = obj as Pair<*, *>
                (loginCoordinator.loginProviders as LoginProviders).onResult(pair.first as Int?, pair.second as LoginResult?, i)
            }

            2 -> {
                obj1 as CopyOnWriteArraySet<CallbackEntry>
                // The set iterates over a snapshot, so entries added or removed by listeners do
                // not affect this loop. Released entries are skipped.
                obj1.forEach { entry ->
                    if (!entry.released) {
                        // A level of -1 skips onLevel but still marks the entry invoked and runs
                        // the action.
                        if (i != -1) entry.listener.onLevel(i)
                        entry.invoked = true
                        (obj as EntryAction).invoke(entry.target)
                    }
                }
            }

            3 -> {
                ((obj1 as ResultHolder).dispatcher as ResultDispatcher).dispatch(i, obj as Serializable?)
            }

            else -> {
                // Every kind above 3 is treated as an event delivery.
                obj1 as EventPayload
                (obj as EventListener).onEvent(obj1.info, obj1.data, i)
            }
        }
    }
}
