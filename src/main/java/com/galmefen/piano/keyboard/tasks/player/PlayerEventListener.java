/*
 * Receives timed course events and position updates, with positions given as long values.
 */
package com.galmefen.piano.keyboard.tasks.player;

public interface PlayerEventListener {
    void onEvent(TimedCourseEvent timedCourseEvent);

    void onPositionChanged(long position);
}
