package com.galmefen.piano.keyboard

import android.os.Looper
import bolts.Task
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until the task ends (its continuations post to the main thread), at most 30 s. */
fun <T> Task<T>.awaitOnMain(): Task<T> {
    val end = System.currentTimeMillis() + 30_000
    while (!isCompleted && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    return this
}
