package com.galmefen.piano.keyboard.tasks.player;

import C0.m_2;

public interface TaskProvider {
    /**
     * Implementations return an m_2, the type the then callbacks in this program receive.
     */
    m_2 getTask();
}
