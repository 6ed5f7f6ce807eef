package com.galmefen.piano.keyboard.tasks.player;

import bolts.Task;

public interface TaskProvider {
    /**
     * Loads what the task needs; the returned Task completes with this provider, which the player
     * then starts.
     */
    Task load();
}
