/*
 * Wraps a native audio player: the constructor stores a native instance handle in cPtr, and
 * playback methods are native.
 */
package com.galmefen.piano.keyboard.audio;

public class AudioPlayer {

    static {
        // Runs once at class load, so the library is present before any native call.
        System.loadLibrary("AudioAPI");
    }

    public interface PlaybackListener
    {
    }

    // pointer to the native player instance
    public long cPtr = 0;

    public final native long createNativeInstance();

    public AudioPlayer()
    {
        cPtr = createNativeInstance();
    }

    public native void open(String audioPath);
    public native void play();
    public native void pause();
    public native boolean isPlaying();
    public native int getPositionMs();
    public native int getDurationMs();
    public native void setListener(PlaybackListener listener);
}
