package com.galmefen.piano.keyboard.tasks.player;

import bolts.Task;

public interface TaskProvider {
    /**
     * Implementations return a Task, the type the then callbacks in this program receive.
     */
    Task getTask();
}
