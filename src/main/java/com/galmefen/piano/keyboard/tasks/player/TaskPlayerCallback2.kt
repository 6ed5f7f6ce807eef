package com.galmefen.piano.keyboard.tasks.player

import bolts.Continuation
import bolts.Task
import app.dispatch.DispatchRunnable as ActivityRunnable
import logging.AppLogger

public class TaskPlayerCallback2(public val payload: Any, public val action: Int) : Continuation<Any?, Any?> {
    /**
     * Action 0 needs a TaskPlayerActivity payload. A failure is logged, reported and exits the
     * task, while success continues on the UI thread. isPreparingDependencies is cleared either
     * way, so preparation can run again. Other actions need a TaskProvider payload and continue
     * with its load.
     */
    override fun then(task: Task<Any?>): Any? = when(action) {
        0 -> {
            val `in` = payload as TaskPlayerActivity
            if (task.isFaulted) {
                AppLogger.instance.tag("TaskPlayerActivity")
                AppLogger.instance.error("Failed preparing dependencies for task ${`in`.vc.task}")
                AppLogger.instance.error(task.error)
                `in`.exitToHome()
            } else {
                `in`.runOnUiThread(ActivityRunnable(18, `in`, task))
            }
            `in`.isPreparingDependencies.set(false)
            Unit
        }
        else -> (payload as TaskProvider).load()
    }
}
