package com.galmefen.piano.keyboard.parse

import app.tasks.ContinuationHandler
import bolts.Task
import com.parse.ParseObject
import logging.AppLogger

/**
 * Log tag for this file; each file keeps its own private TAG.
 */
private const val TAG = "ParseManager"

/**
 * Saves [parseObject] in the background; when that fails, queues it with saveEventually, whose
 * failure is only logged.
 */
@Suppress("UNCHECKED_CAST")
fun saveInBackgroundOrEventually(parseObject: ParseObject) {
    parseObject.saveInBackground().continueWith { task: Task<Void> ->
        if (task.isFaulted) {
            AppLogger.tag(TAG)
            AppLogger.debug("Failed saveInBackground() for ${parseObject.className} ${parseObject.objectId}, " +
                    "fallback to saveEventually: ${task.error}")
            (parseObject.saveEventually() as Task<Any?>).continueWith(ContinuationHandler(parseObject.objectId, 7))
        }
    }
}
