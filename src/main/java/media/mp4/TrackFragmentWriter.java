/*
 * Tracks the read position inside one track's current fragment and writes each sample's encryption
 * data to a TrackOutput ahead of the sample. The constructor sends the track format to the output
 * and then calls reset. moveToNextSample steps sampleIndex and, while the writer is active, the
 * position within the current run. writeEncryptionData sends a signal byte, the initialization
 * vector and, when needed, subsample data, then returns how many bytes it wrote.
 */
package media.mp4;

import app.extractor.TrackOutput;
import app.ui2.ArrayUtil;
import app.ui2.ParsableByteArray;

public final class TrackFragmentWriter {
    public int counter;
    public int countInRun;
    public final TrackFragment fragment;
    public SampleDefaults fragmentContext;
    public final ParsableByteArray headerBuffer;
    public final ParsableByteArray ivBuffer;
    public boolean isActive;
    public final ParsableByteArray signalByte;
    public final TrackOutput output;
    public int runIndex;
    public int sampleIndex;
    public TrackBundle trackContext;

    public TrackFragmentWriter(TrackOutput trackOutput, TrackBundle trackContext, SampleDefaults sampleDefaults) {
        this.output = trackOutput;
        this.trackContext = trackContext;
        this.fragmentContext = sampleDefaults;
        this.fragment = new TrackFragment();
        this.headerBuffer = new ParsableByteArray();
        this.signalByte = new ParsableByteArray(1);
        this.ivBuffer = new ParsableByteArray();
        this.trackContext = trackContext;
        this.fragmentContext = sampleDefaults;
        // The format reaches the output before any sample data is written.
        trackOutput.format(trackContext.track.format);
        reset();
    }

    /**
     * Clears the fragment's run count, decode time and encryption state, sets every counter to 0
     * and sets isActive to false. Until isActive is set again, getEncryptionInfo returns null and
     * moveToNextSample returns false.
     */
    public final void reset() {
        TrackFragment fragment = this.fragment;
        fragment.runCount = 0;
        fragment.decodeTime = 0L;
        fragment.decodeTimeSet = false;
        fragment.hasEncryptionFlags = false;
        fragment.encryptionDataPending = false;
        fragment.encryption = null;
        this.sampleIndex = 0;
        this.runIndex = 0;
        this.countInRun = 0;
        this.counter = 0;
        this.isActive = false;
    }

    /**
     * Always advances sampleIndex. While active, it returns true as long as the current run has
     * more samples; when the run's length is reached, it steps runIndex, resets countInRun and
     * returns false. For example, with runLengths {3, 2} the third call moves to run 1 and returns
     * false.
     */
    public final boolean moveToNextSample() {
        this.sampleIndex++;
        if (!this.isActive) {
            return false;
        }
        int i = this.countInRun + 1;
        this.countInRun = i;
        int[] runLengths = this.fragment.runLengths;
        int currentRun = this.runIndex;
        if (i != runLengths[currentRun]) {
            return true;
        }
        this.runIndex = currentRun + 1;
        this.countInRun = 0;
        return false;
    }

    /**
     * Uses the fragment's own encryption box if it has one, and otherwise the track's entry at the
     * header's sample description index. Returns null when inactive, when neither exists, or when
     * the chosen one is not marked encrypted.
     */
    public final TrackEncryption getEncryptionInfo() {
        if (!this.isActive) {
            return null;
        }
        SampleDefaults header = this.fragment.header;
        int sdkInt = ArrayUtil.SDK_INT;
        int descriptionIndex = header.sampleDescriptionIndex;
        TrackEncryption trackEncryption = this.fragment.encryption;
        if (trackEncryption == null) {
            trackEncryption = this.trackContext.track.encryptions[descriptionIndex];
        }
        if (trackEncryption == null || !trackEncryption.isEncrypted) {
            return null;
        }
        return trackEncryption;
    }

    /**
     * Returns 0 and writes nothing when the sample is not encrypted.
     */
    public final int writeEncryptionData(int sampleSize, int clearHeaderSize) {
        ParsableByteArray ivData;
        int subsampleDataLength;
        TrackEncryption encryptionInfo = getEncryptionInfo();
        int signalFlag = 0;
        if (encryptionInfo == null) {
            return 0;
        }
        int ivSize = encryptionInfo.ivSize;
        // A per-sample IV size of 0 means the samples carry no IV, so the default IV is written
        // from ivBuffer instead.
        if (ivSize != 0) {
            ivData = this.fragment.sampleEncryptionData;
        } else {
            int sdkInt = ArrayUtil.SDK_INT;
            byte[] defaultIv = encryptionInfo.defaultIv;
            this.ivBuffer.reset(defaultIv, defaultIv.length);
            ivData = this.ivBuffer;
            ivSize = defaultIv.length;
        }
        int currentSample = this.sampleIndex;
        boolean hasSubsampleEncryptionInfo = true;
        // Subsample data is written when the fragment flags this sample or when a clear header
        // must be counted.
        boolean writeSubsampleEncryptionData = this.fragment.hasEncryptionFlags && this.fragment.encryptionFlags[currentSample];
        if (!writeSubsampleEncryptionData && clearHeaderSize == 0) {
            hasSubsampleEncryptionInfo = false;
        }
        ParsableByteArray encryptionSignalByte = this.signalByte;
        byte[] signalData = encryptionSignalByte.data;
        if (hasSubsampleEncryptionInfo) {
            signalFlag = 128;
        }
        // The signal byte holds the IV size in its low bits and sets 0x80 when subsample data
        // follows, so an 8-byte IV with subsamples gives 0x88.
        signalData[0] = (byte) (signalFlag | ivSize);
        encryptionSignalByte.setPosition(0);
        this.output.sampleData(1, this.signalByte);
        this.output.sampleData(ivSize, ivData);
        // Without subsamples, the total written is the IV plus the signal byte.
        if (!hasSubsampleEncryptionInfo) {
            return ivSize + 1;
        }
        if (writeSubsampleEncryptionData) {
            ParsableByteArray subsampleEncryptionData = this.fragment.sampleEncryptionData;
            // Peeks the subsample count and steps back so that the count is copied too. The data
            // is 2 bytes of count plus 6 bytes per subsample, so 3 subsamples give 20 bytes.
            int subsampleCount = subsampleEncryptionData.readUnsignedShort();
            subsampleEncryptionData.skipBytes(-2);
            subsampleDataLength = (subsampleCount * 6) + 2;
            // The clear header is added to the first subsample's 16-bit clear size. The entries
            // are copied into headerBuffer and bytes 2 and 3 are rewritten, so a clear size of 100
            // plus a header of 4 becomes 104.
            if (clearHeaderSize != 0) {
                this.headerBuffer.reset(subsampleDataLength);
                byte[] data = this.headerBuffer.data;
                subsampleEncryptionData.readBytes(data, 0, subsampleDataLength);
                int clearDataSize = ((data[2] & 255) << 8) | (data[3] & 255);
                int adjustedClearDataSize = clearDataSize + clearHeaderSize;
                data[2] = (byte) ((adjustedClearDataSize >> 8) & 255);
                data[3] = (byte) (adjustedClearDataSize & 255);
                subsampleEncryptionData = this.headerBuffer;
            }
            this.output.sampleData(subsampleDataLength, subsampleEncryptionData);
        } else {
            // Builds a single subsample: count 1, clear size clearHeaderSize as 16 bits,
            // encrypted size sampleSize.
            subsampleDataLength = 8;
            ParsableByteArray headerEncryptionData = this.headerBuffer;
            headerEncryptionData.reset(8);
            byte[] data2 = this.headerBuffer.data;
            data2[0] = 0;
            data2[1] = 1;
            data2[2] = (byte) ((clearHeaderSize >> 8) & 255);
            data2[3] = (byte) (clearHeaderSize & 255);
            data2[4] = (byte) ((sampleSize >> 24) & 255);
            data2[5] = (byte) ((sampleSize >> 16) & 255);
            data2[6] = (byte) ((sampleSize >> 8) & 255);
            data2[7] = (byte) (sampleSize & 255);
            this.output.sampleData(8, headerEncryptionData);
        }
        // For example, an 8-byte IV with the single built subsample returns 8 + 1 + 8 = 17.
        return ivSize + 1 + subsampleDataLength;
    }
}
