/*
 * Adapts a RunnableDispatcher to Choreographer's frame callback, running it once per delivered
 * frame and ignoring the frame time.
 */
package app.animation;

import app.dispatch.RunnableDispatcher;

import android.view.Choreographer;

public final class FrameCallbackAdapter implements Choreographer.FrameCallback {
    public final RunnableDispatcher task;

    public final void doFrame(long frameTimeNanos) {
        this.task.run();
    }

    public FrameCallbackAdapter(RunnableDispatcher runnableDispatcher) {
        this.task = runnableDispatcher;
    }
}
