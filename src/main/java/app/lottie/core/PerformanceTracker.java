/*
 * Holds an enabled flag, false by default, a frame-time buffer and a map of section times.
 */
package app.lottie.core;

import app.lottie.util.FrameTimeBuffer;

import java.util.HashMap;

public final class PerformanceTracker {

    public boolean enabled = false;
    public final FrameTimeBuffer frameTimes = new FrameTimeBuffer(0);
    public final HashMap sectionTimes = new HashMap();
}
