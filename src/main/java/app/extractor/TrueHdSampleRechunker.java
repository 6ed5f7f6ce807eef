/*
 * Merges consecutive samples into chunks of up to 16 before reporting them to a TrackOutput, and
 * starts only after sniff has found a matching header in the peeked input. queueSample builds up
 * the open chunk's time, flags, total size and latest offset. flushPendingSamples emits that chunk
 * as a single sampleMetadata call and clears the count, so a partly filled chunk is reported only
 * when it is called.
 */
package app.extractor;

public final class TrueHdSampleRechunker
{

    public final byte[] header;

    /**
     * Stays false until sniff sees a matching header; while it is false, queueSample drops samples
     * apart from the contiguity check.
     */
    public boolean syncFound;

    public int pendingSampleCount;
    public long pendingTimeUs;
    public int pendingFlags;
    public int pendingSize;
    public int pendingOffset;

    public TrueHdSampleRechunker()
    {
        header = new byte[10];
    }

    public final void flushPendingSamples(TrackOutput trackOutput,
                                          CryptoData cryptoData)
    {
        if (pendingSampleCount > 0)
        {
            trackOutput.sampleMetadata(pendingTimeUs, pendingFlags,
                                       pendingSize, pendingOffset, cryptoData);
            pendingSampleCount = 0;
        }
    }

    @SuppressWarnings("SameParameterValue")
    public final void queueSample(TrackOutput trackOutput, long time,
                                  int flags, int size,
                                  int offset, CryptoData cryptoData)
    {
        // Throws when the new sample ends before the last queued offset; for example,
        // pendingOffset 500 with offset 400 and size 50 fails because 450 < 500.
        if (!(pendingOffset <= offset + size))
        {
            throw new IllegalStateException("TrueHD chunk samples must be"
                + " contiguous in the sample queue.");
        }

        if (syncFound)
        {
            // Only the first sample of a chunk sets its time and flags; later samples only add to
            // the size and move the offset.
            if (pendingSampleCount++ == 0)
            {
                pendingTimeUs = time;
                pendingFlags = flags;
                pendingSize = 0;
            }

            pendingSize += size;
            pendingOffset = offset;

            if (pendingSampleCount >= 16)
            {
                flushPendingSamples(trackOutput, cryptoData);
            }
        }
    }

    public final void sniff(EventTypeMap input)
    {
        if (!syncFound)
        {
            input.peekFully(header, 0, 10);
            input.resetPeekPosition();

            int sampleRate;

            if (header[4] != (byte) 0xF8 || header[5] != (byte) 0x72 || header[6] != (byte) 0x6F)
            {
                sampleRate = 0;
            }
            else if ((header[7] & 0xFE) != 0xBA)
            {
                sampleRate = 0;
            }
            else
            {
                // The shifted value always lies between 40 and 5120 and is never 0, so any header
                // that passes the byte checks sets syncFound; byte 7 being 0xBB chooses whether
                // byte 9 or byte 8 is read.
                sampleRate = 40 << ((header[(header[7] & 0xFF) == 0xBB ? 9 : 8] >> 4) & 0x07);
            }

            if (sampleRate != 0)
            {
                syncFound = true;
            }
        }
    }
}
