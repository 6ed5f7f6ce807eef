/*
 * Groups one track with its TrackBundle and TrackOutput. A TrueHdSampleRechunker is created only
 * when the track format's A value equals "audio/true-hd"; otherwise it is null.
 */
package media.mp4;

import app.extractor.TrackOutput;
import app.extractor.TrueHdSampleRechunker;

public final class TrueHdState {
    public int sampleCounter;
    public final TrackBundle fragmentData;
    public final TrackOutput output;
    public final Track track;
    public final TrueHdSampleRechunker trueHdFragment;

    public TrueHdState(Track track, TrackBundle trackBundle, TrackOutput trackOutput) {
        this.track = track;
        this.fragmentData = trackBundle;
        this.output = trackOutput;
        this.trueHdFragment = "audio/true-hd".equals(track.format.A) ? new TrueHdSampleRechunker() : null;
    }
}
