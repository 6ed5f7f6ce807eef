/*
 * Source of sample sizes: a fixed size or -1, a sample count, and sizes read one per call.
 */
package media.mp4;

public interface SampleSizeSource {
    int getFixedSampleSize();

    int getSampleCount();

    int readSampleSize();
}
