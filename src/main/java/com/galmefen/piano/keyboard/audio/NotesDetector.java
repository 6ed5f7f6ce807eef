/*
 * Wraps a native note detector: the static block loads the AudioAPI library, the constructor keeps
 * the handle that the native side returns, and the instance methods configure it.
 */
package com.galmefen.piano.keyboard.audio;

import android.content.res.AssetManager;

public class NotesDetector {

    static {
        System.loadLibrary("AudioAPI");
    }

    private long cPtr;

    public NotesDetector(AssetManager assets) {
        cPtr = createNativeInstance(assets, "model.tflite");
    }

    private static native long createNativeInstance(AssetManager assets, String modelFile);

    public native void enable(boolean enabled);

    public native void polyphonic(boolean isPolyphonic);

    public native void setListener(NotesListener listener);

}
