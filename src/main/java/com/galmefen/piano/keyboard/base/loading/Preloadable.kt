package com.galmefen.piano.keyboard.base.loading

import bolts.Task

/**
 * A task's state that loads what it needs before the task starts; [preload] completes with the
 * loaded instance.
 */
interface Preloadable {
    fun preload(): Task<Preloadable>
}
