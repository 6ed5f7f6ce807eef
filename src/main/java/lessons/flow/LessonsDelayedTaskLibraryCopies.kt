/*
 * The parts taken out of LessonsDelayedTask.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 3-14 of the first commit's LessonsDelayedTask.kt
import android.util.Pair
import app.analytics3.LoginResult
import app.alert.AlertSettingsWrapper
import app.log.AppLogger
import app.login.LoginCoordinator
import app.login.LoginProviders
import app.result.ResultDispatcher
import app.result.ResultHolder
import app.event.EventPayload
import app.event.EventListener
import app.callback.CallbackEntry
import app.callback.EntryAction

// lines 46-76 of the first commit's LessonsDelayedTask.kt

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
