/*
 * Seeker whose fields are read differently depending on the call. The (long, int) constructor
 * records a start position and an end position offset from it by codecDelayInSamples. getSeekMap
 * builds a ChunkSeekMap over source read as a ChunkIndex. seekToPosition stores, as the pending
 * target, the TimeIndex entry at the floor index of the position. getNextSeekPosition hands that
 * target out once, encoded as -(target + 2), and then clears it to -1.
 */
package media.mp4;

import app.cache.CacheEntry;
import app.extractor.ChunkIndex;
import app.extractor.ChunkSeekMap;
import app.extractor.ExtractorInput;
import app.extractor.SeekMap;
import app.index.TimeIndex;
import app.seeking.Seeker;
import app.ui2.ArrayUtil;
import app.ui2.Assertions;

public final class IndexedSeeker implements Seeker {
    public long endPosition;
    public Object source;
    public Object data;
    public long startPosition;

    @Override
    public SeekMap getSeekMap() {
        // Fails unless startPosition has been set to something other than -1.
        Assertions.checkState(this.startPosition != -1);
        return new ChunkSeekMap((ChunkIndex) this.source, 0, this.startPosition);
    }

    public IndexedSeeker(long dataEndPosition, int codecDelayInSamples) {
        Assertions.checkState(((CacheEntry) this.source) == null);
        this.startPosition = dataEndPosition;
        this.endPosition = ((long) codecDelayInSamples) + dataEndPosition;
    }

    @Override
    public void seekToPosition(long position) {
        long[] times = (long[]) ((TimeIndex) this.data).times;
        this.endPosition = times[ArrayUtil.binarySearchFloor(times, position, true)];
    }

    @Override
    public long getNextSeekPosition(ExtractorInput extractorInput) {
        // A negative value means no seek is pending, so -1 is returned. For example, a stored 1000
        // is returned once as -1002 and then cleared.
        long candidatePosition = this.endPosition;
        if (candidatePosition < 0) {
            return -1;
        }
        this.endPosition = -1;
        return -(candidatePosition + 2);
    }

    public IndexedSeeker(String source, byte[] data, long startPosition, long endPosition) {
        this.source = source;
        this.data = data;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
    }

    public IndexedSeeker() {
    }
}
