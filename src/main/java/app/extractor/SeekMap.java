/*
 * Reports a stream's duration, whether it can be seeked, and the seek points for a time in
 * microseconds.
 */
package app.extractor;

public interface SeekMap
{

    boolean isSeekable();

    SeekPoints getSeekPoints(long timeUs);

    long getDurationUs();
}
