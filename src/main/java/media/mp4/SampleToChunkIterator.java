/*
 * Walks a track's chunks in order, pairing each chunk's file offset from the chunk offset table
 * with the samples-per-chunk value in force from the sample-to-chunk table. advance must be called
 * before offset and samplesPerChunk are read. It returns false once every chunk has been visited.
 */
package media.mp4;

import androidx.datastore.preferences.protobuf.h0_2;

import app.ui2.ParsableByteArray;

import com.google.android.exoplayer2.ParserException;

public final class SampleToChunkIterator {
    public final int chunkCount;
    public int index;
    public int nextChangeIndex;
    public long offset;
    public final ParsableByteArray offsetsBuffer;
    public int remainingEntries;
    public int samplesPerChunk;
    public final ParsableByteArray stscTable;
    public final boolean useLongOffsets;

    public SampleToChunkIterator(ParsableByteArray stsc, ParsableByteArray chunkOffsets, boolean chunkOffsetsAreLongs) throws ParserException {
        this.stscTable = stsc;
        this.offsetsBuffer = chunkOffsets;
        this.useLongOffsets = chunkOffsetsAreLongs;
        // Both tables are read from position 12, past the box and full-box headers, starting with
        // their entry counts.
        chunkOffsets.setPosition(12);
        this.chunkCount = chunkOffsets.readUnsignedIntToInt();
        stsc.setPosition(12);
        this.remainingEntries = stsc.readUnsignedIntToInt();
        // Consumes the first entry's first_chunk, so the next read of the table gives its
        // samples-per-chunk value. Because nextChangeIndex starts at 0, the first advance loads
        // that value.
        h0_2.c("first_chunk must be 1", stsc.readInt() == 1);
        this.index = -1;
    }

    public final boolean advance() {
        this.index++;
        if (this.index == this.chunkCount) {
            return false;
        }
        // Offsets are read as 64-bit or 32-bit values, according to the flag passed at
        // construction.
        this.offset = this.useLongOffsets ? this.offsetsBuffer.readUnsignedLongToLong() : this.offsetsBuffer.readUnsignedInt();
        // At a run boundary this reads samples per chunk, skips the sample description index, and
        // turns the next entry's 1-based first_chunk into a 0-based index. For example,
        // first_chunk 5 applies from index 4. With no entries left the index becomes -1, which
        // index never equals, so the last value holds to the end.
        if (this.index == this.nextChangeIndex) {
            this.samplesPerChunk = this.stscTable.readUnsignedIntToInt();
            this.stscTable.skipBytes(4);
            this.remainingEntries--;
            this.nextChangeIndex = this.remainingEntries > 0 ? this.stscTable.readUnsignedIntToInt() - 1 : -1;
        }
        return true;
    }
}
