/*
 * The parts taken out of LessonsFlowAction.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 15-20 of the first commit's LessonsFlowAction.kt
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.internal.SafeCollector
import app.coroutines.ChildJob
import app.coroutines.ChildHandle
import app.coroutines.ChildHandleMap
import kotlin.coroutines.CoroutineContext

// lines 105-147 of the first commit's LessonsFlowAction.kt
            else -> {
                val i = data1 as Int
                val flow = self as SafeCollector<*>
                val e = data2 as CoroutineContext.Element
                val key = e.key

                // The fold counts elements and checks each one against the collector's own
                // context.
                val contextEl = flow.collectContext[key]

                // From the emitting job, the walk climbs ChildJob parents until it reaches the
                // collecting job or a job that is not a ChildJob. Ending anywhere else raises the
                // error.
                if (key === Job) {
                    // The emitting job must be the collecting job or one of its descendants
                    val errInitLoc = contextEl as Job?
                    val e1 = e as Job?

                    var new: Job? = e1

                    while (new != null) {
                        if (new === errInitLoc || new !is ChildJob) break

                        val h = ChildHandleMap.parentHandleUpdater.get(new) as ChildHandle?
                        new = h?.parent
                    }

                    if (new !== errInitLoc) {
                        error(
                            "Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of $new, expected child of $errInitLoc.\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'"
                        )
                    }
                    // A matched Job is counted only when the collect context holds one. If both
                    // are null, i is unchanged.
                    return if (errInitLoc != null) i + 1 else i
                } else {
                    // Any other element must be the very instance from the collect context. A
                    // different instance returns Int.MIN_VALUE instead of a count.
                    if (e !== contextEl) return Int.MIN_VALUE

                    return i + 1
                }
            }
