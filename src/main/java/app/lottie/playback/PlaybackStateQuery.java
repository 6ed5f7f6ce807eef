/*
 * Declares two boolean queries, isReady and hasError, for implementers to answer.
 */
package app.lottie.playback;

public interface PlaybackStateQuery {
    boolean isReady();
    boolean hasError();
}
