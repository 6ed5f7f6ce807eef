package ebml;

import app.extractor.ExtractorInput;

public final class VarintReader {

    /** Bit masks of the first byte that mark a varint length of 1 to 8 bytes. */
    public static final long[] VARINT_LENGTH_MASKS = {128, 64, 32, 16, 8, 4, 2, 1};

    public final byte[] scratch = new byte[8];

    public int length;

    public int state;

    /**
     * The first byte holds the length marker, so it is masked before the remaining bytes are
     * shifted in.
     */
    public static long assembleVarint(byte[] varintBytes, int varintLength, boolean removeLengthMask) {
        long[] masks = VARINT_LENGTH_MASKS;
        long value = varintBytes[0] & 255;
        if (removeLengthMask) {
            // Bytes 0x40 0x02 with length 2 lose the 0x40 marker and yield 2.
            value &= ~masks[varintLength - 1];
        }
        for (int index = 1; index < varintLength; index++) {
            value = (value << 8) | (varintBytes[index] & 255);
        }
        return value;
    }

    /** Returns the varint length encoded in the given first byte, or -1 if no length mask is set. */
    public static int parseVarintLength(int firstByte) {
        // The highest set bit gives the length: 0x80 gives 1, 0x40 gives 2, 0x01 gives 8, and 0
        // gives -1.
        int index = 0;
        while (true) {
            long[] masks = VARINT_LENGTH_MASKS;
            if (index >= masks.length) {
                return -1;
            }
            if ((masks[index] & firstByte) != 0) {
                return index + 1;
            }
            index++;
        }
    }

    /**
     * Reads a varint from the input. Returns -1 if the end of input was reached before the first
     * byte, or -2 if the varint is longer than {@code maximumAllowedLength}.
     */
    public final long readVarint(ExtractorInput input, boolean allowEndOfInput, boolean removeLengthMask, int maximumAllowedLength) {
        int currentState = this.state;
        byte[] buffer = this.scratch;
        // State 1 means the first byte is already in scratch and length is parsed, so a call
        // repeated after an interrupted read skips re-reading it.
        if (currentState == 0) {
            if (!input.readFully(buffer, 0, 1, allowEndOfInput)) {
                return -1L;
            }
            int parsedLength = parseVarintLength(buffer[0] & 255);
            this.length = parsedLength;
            if (parsedLength == -1) {
                throw new IllegalStateException("No valid varint length mask found");
            }
            this.state = 1;
        }
        int varintLength = this.length;
        if (varintLength > maximumAllowedLength) {
            // The remaining bytes are not read here.
            this.state = 0;
            return -2;
        }
        if (varintLength != 1) {
            input.readFully(buffer, 1, varintLength - 1, false);
        }
        // State is reset before assembling so the next call starts with a fresh first byte.
        this.state = 0;
        return assembleVarint(buffer, this.length, removeLengthMask);
    }
}
