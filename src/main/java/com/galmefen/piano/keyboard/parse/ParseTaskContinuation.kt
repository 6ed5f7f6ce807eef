/*
 * Adapts ParseManager's logout and account-sync steps to a bolts Continuation so they can be
 * chained on a Task. Each public constructor fixes a kind and passes its source and context to the
 * private constructor, which stores them as Any. When then() runs, it switches on that kind, casts
 * both values back to the types the chosen ParseManager method expects, and hands over the
 * finished task. If the stored types do not match the kind, the error only appears when then()
 * runs, as a ClassCastException.
 */
package com.galmefen.piano.keyboard.parse

import android.content.Context
import app.course.CourseManager
import app.launcher.Launcher
import app.selrovex.SelrovexManager
import bolts.Continuation
import bolts.Task
import kotlin.jvm.internal.Ref

/**
 * Holds the untyped fields shared by all constructors, and kind is the only value then() reads to
 * decide what to do.
 */
class ParseTaskContinuation private constructor(val manager: ParseManager,
                                    val callback: CourseManager,
                                    val settings: Launcher,
                                    val context: Any,
                                    val source: Any,
                                    val kind: Int) : Continuation<Any, Task<Any?>?> {
    companion object {
        const val LOGOUT_SUCCEEDED = 1

        const val CLEAR_LOCAL_STATE_AND_LOGOUT = 2

        const val FINISH_NEW_ACCOUNT_SYNC = 3
    }

    /**
     * Uses kind 0, so then() routes to finishSetupAfterLogout.
     */
    constructor(source: Task<Any>,
                callback: CourseManager,
                manager: ParseManager,
                context: Context,
                settings: Launcher) : this(manager, callback, settings, context, source, 0)

    /**
     * Pass only 0, LOGOUT_SUCCEEDED or CLEAR_LOCAL_STATE_AND_LOGOUT here. Any other kind reaches
     * the branch that casts source to Ref.ObjectRef and context to SelrovexManager.
     */
    constructor(manager: ParseManager,
                callback: CourseManager,
                settings: Launcher,
                context: Context,
                source: Task<Any?>,
                kind: Int) : this(manager, callback, settings, context, source as Any, kind)

    /**
     * Always uses FINISH_NEW_ACCOUNT_SYNC, pairing the ObjectRef source with the SelrovexManager
     * context.
     */
    constructor(manager: ParseManager,
                source: Ref.ObjectRef<*>,
                callback: CourseManager,
                context: SelrovexManager,
                settings: Launcher) : this(manager, callback, settings, context, source as Any, FINISH_NEW_ACCOUNT_SYNC)

    @Throws(Exception::class)
    override fun then(task: Task<Any>): Task<Any?>? {
        // Any kind other than 0, 1 or 2 falls to else, so FINISH_NEW_ACCOUNT_SYNC (3) and any
        // stray value take the same branch. The returned task is whatever the chosen ParseManager
        // step produces.
        return when (kind) {
            CLEAR_LOCAL_STATE_AND_LOGOUT -> ParseManager.clearLocalStateAndLogout(source as Task<Any>, callback,
                    manager, context as Context, settings, task)

            LOGOUT_SUCCEEDED -> ParseManager.onLogoutSucceeded(source as Task<Any>, callback,
                    manager, context as Context, settings, task)

            0 -> ParseManager.finishSetupAfterLogout(source as Task<Any>, callback,
                    manager, context as Context, settings, task)

            else -> ParseManager.finishNewAccountSync(manager, source as Ref.ObjectRef<*>, callback,
                    context as SelrovexManager, settings, task)
        }
    }
}
